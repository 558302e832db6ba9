/*
 * Fetches the paginated rondas of entidad eid through ApiClient.api.getRondasByEntidad and returns
 * the Retrofit response without inspecting its status.
 */
package art.abior.android.ui.inversiones

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.PaginatedResponse
import art.abior.android.data.model.RondaDto

import retrofit2.Response

internal suspend fun fetchRondasByEntidad(eid: String): Response<PaginatedResponse<RondaDto>> {
    return ApiClient.api.getRondasByEntidad(eid)
}
