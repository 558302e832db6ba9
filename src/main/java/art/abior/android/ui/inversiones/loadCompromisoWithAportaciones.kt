/*
 * Fetches a compromiso by id, then its aportaciones, in two sequential calls, returning both raw
 * Retrofit responses so the caller must check each for success.
 */
package art.abior.android.ui.inversiones

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.AportacionDto
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

internal suspend fun loadCompromisoWithAportaciones(
    compromisoId: String,
    cache: String,
): Pair<Response<Map<String, Any>>, Response<PaginatedResponse<AportacionDto>>> {
    val api = ApiClient.api
    val compResp = api.getCompromiso(compromisoId)
    val aportResp = api.getAportacionesByCompromiso(compromisoId, cache)
    return Pair(compResp, aportResp)
}
