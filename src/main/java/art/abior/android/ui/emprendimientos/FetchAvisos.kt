/*
 * Requests one emprendimiento's avisos through the given api, always passing false as getAvisos's
 * third argument.
 */
package art.abior.android.ui.emprendimientos

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.AvisoDto
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

suspend fun fetchAvisos(api: AbiorApi, emprendimientoId: String): Response<PaginatedResponse<AvisoDto>> =
    api.getAvisos("emprendimiento", emprendimientoId, false)
