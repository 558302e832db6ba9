/*
 * Requests one arver's paginated diagnosticos by id and returns the raw response, leaving status
 * checks to the caller.
 */
package art.abior.android.ui.artefactos

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.DiagnosticoDto
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

internal suspend fun fetchDiagnosticos(api: AbiorApi, arverId: String): Response<PaginatedResponse<DiagnosticoDto>> {
    return api.getDiagnosticosByArver(arverId)
}
