/*
 * Passes a URL to getByUrl and returns its map-typed response unchanged.
 */
package art.abior.android.ui.shared

import art.abior.android.data.api.AbiorApi
import retrofit2.Response

private suspend fun getRespByUrl(
    api: AbiorApi,
    getUrl: String
): Response<Map<String, Any>> = api.getByUrl(getUrl)
