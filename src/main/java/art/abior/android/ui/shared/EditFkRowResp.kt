/*
 * Passes url unchanged to ApiClient.api.getGenericList and returns the raw Response.
 */
package art.abior.android.ui.shared

import art.abior.android.data.api.ApiClient
import retrofit2.Response

suspend fun fetchEditFkRowResp(url: String): Response<Map<String, Any>> {
    return ApiClient.api.getGenericList(url)
}
