/*
 * Requests every aviso scoped to one entidad, leaving out the extra flag that avisosEntidadRequest
 * sends.
 */
package art.abior.android.ui.entities

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.AvisoDto
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

/** Network request for EntidadDetailScreen. */
suspend fun avisosAllEntidadRequest(api: AbiorApi, entidadId: String): Response<PaginatedResponse<AvisoDto>> {
    // The scope type is the literal "entidad", with the id passed alongside it.
    return api.getAvisos("entidad", entidadId)
}
