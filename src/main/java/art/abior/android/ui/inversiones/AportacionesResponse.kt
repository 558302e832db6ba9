package art.abior.android.ui.inversiones

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.AportacionDto
import art.abior.android.data.model.PaginatedResponse

import retrofit2.Response

/**
 * Fetches the aportaciones for a given ronda id.
 */
internal suspend fun aportacionesResponse(
    api: AbiorApi,
    rondaId: String,
    cache: String,
): Response<PaginatedResponse<AportacionDto>> = api.getAportacionesByRonda(rondaId, cache)
