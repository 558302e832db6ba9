package art.abior.android.ui.inversiones

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.AportacionDto
import art.abior.android.data.model.PaginatedResponse

import retrofit2.Response

/**
 * Endpoint para el tab Aportaciones.
 */
suspend fun fetchAportacionesBySocio(
    api: AbiorApi,
    socioId: String,
    cache: String,
): Response<PaginatedResponse<AportacionDto>> =
    api.getAportacionesBySocio(socioId, cacheControl = cache)
