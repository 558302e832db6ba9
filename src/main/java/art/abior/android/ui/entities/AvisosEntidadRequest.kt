/*
 * Requests entidad-scoped avisos with an extra argument set to false.
 */
package art.abior.android.ui.entities

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.AvisoDto
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

/** Network request for EntidadDetailScreen. */
suspend fun avisosEntidadRequest(api: AbiorApi, entidadId: String): Response<PaginatedResponse<AvisoDto>> {
    // Differs from avisosAllEntidadRequest only by the trailing false passed to getAvisos.
    return api.getAvisos("entidad", entidadId, false)
}
