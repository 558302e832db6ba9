/*
 * Fetches one emprendimiento's device models in a single request with pageSize 100, returning the
 * raw paginated Response.
 */
package art.abior.android.ui.iot

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.DispModeloDto
import art.abior.android.data.model.PaginatedResponse

import retrofit2.Response

suspend fun fetchDispModelos(emprendimientoId: String): Response<PaginatedResponse<DispModeloDto>> =
    ApiClient.api.listDispModelos(emprendimientoId, pageSize = 100)
