/*
 * Requests an emprendimiento's avisos through the two-argument getAvisos call, leaving unset the
 * third argument that fetchAvisos fixes to false.
 */
package art.abior.android.ui.emprendimientos

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.AvisoDto
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

suspend fun fetchAvisosAll(
    aApi: AbiorApi,
    emprendimientoId: String
): Response<PaginatedResponse<AvisoDto>> =
    aApi.getAvisos("emprendimiento", emprendimientoId)
