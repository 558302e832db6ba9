/*
 * Fetches the paginated getLogosMarca list for objectId; unlike the other list fetchers here, its
 * map values may be null.
 */
package art.abior.android.ui.shared

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

suspend fun fetchLogosResp(objectId: String): Response<PaginatedResponse<Map<String, Any?>>> {
    return ApiClient.api.getLogosMarca(objectId)
}
