package art.abior.android.ui.inversiones

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.AccionDto
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

/**
 * Fetches the acciones of an entidad through ApiClient.api.
 */
internal suspend fun fetchAccionesByEntidad(
    entidadId: String
): Response<PaginatedResponse<AccionDto>> =
    ApiClient.api.getAccionesByEntidad(entidadId)
