/*
 * Fetches an emprendimiento's sistemas as a paginated SistemaDto response, using the shared
 * ApiClient.api instance instead of an api parameter.
 */
package art.abior.android.ui.emprendimientos

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.PaginatedResponse
import art.abior.android.data.model.SistemaDto
import retrofit2.Response

suspend fun fetchSistemas(emprendimientoId: String): Response<PaginatedResponse<SistemaDto>> =
    ApiClient.api.getSistemas(emprendimientoId)
