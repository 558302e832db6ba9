/*
 * Fetches one entidad's paginated aportaciones through the API instance the caller passes in.
 */
package art.abior.android.ui.entities

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.AportacionDto
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

/** Network request for EntidadDetailScreen. */
suspend fun aportacionesByEntidadRequest(api: AbiorApi, entidadId: String): Response<PaginatedResponse<AportacionDto>> {
    // Returns the Response unexamined, so the caller checks status and body.
    return api.getAportacionesByEntidad(entidadId)
}
