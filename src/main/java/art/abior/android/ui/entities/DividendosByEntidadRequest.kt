/*
 * Fetches one entidad's paginated dividendos through the API instance the caller passes in.
 */
package art.abior.android.ui.entities

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.DividendoDto
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

/** Network request for EntidadDetailScreen. */
suspend fun dividendosByEntidadRequest(api: AbiorApi, entidadId: String): Response<PaginatedResponse<DividendoDto>> {
    // No status check happens here, so callers inspect the Response themselves.
    return api.getDividendosByEntidad(entidadId)
}
