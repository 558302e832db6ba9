package art.abior.android.ui.inversiones

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.PaginatedResponse
import art.abior.android.data.model.SocioDto

import retrofit2.Response

/**
 * Fetches the socios for a given entidad id.
 */
internal suspend fun sociosResponse(
    api: AbiorApi,
    eid: String,
): Response<PaginatedResponse<SocioDto>> = api.getSociosByEntidad(eid)
