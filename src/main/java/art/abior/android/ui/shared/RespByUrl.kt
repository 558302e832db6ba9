/*
 * Internal function that passes a URL to getByUrl and returns its response.
 */
package art.abior.android.ui.shared

import art.abior.android.data.api.AbiorApi
import retrofit2.Response

internal suspend fun respByUrl(
    api: AbiorApi,
    url: String
): Response<Map<String, Any>> {
    return api.getByUrl(url)
}
