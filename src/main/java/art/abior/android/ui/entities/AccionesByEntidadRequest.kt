/*
 * Fetches one entidad's paginated acciones through the API instance the caller passes in.
 */
package art.abior.android.ui.entities

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.AccionDto
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

/** Network request for EntidadDetailScreen. */
suspend fun accionesByEntidadRequest(api: AbiorApi, entidadId: String): Response<PaginatedResponse<AccionDto>> {
    // Returns the Response unexamined, so the caller checks status and body.
    return api.getAccionesByEntidad(entidadId)
}
