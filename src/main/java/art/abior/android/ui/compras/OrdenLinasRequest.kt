/*
 * Calls getOrdenLineas on the caller's API instance for one order and returns the paginated
 * OrdenLineaDto response unchanged.
 */
package art.abior.android.ui.compras

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.OrdenLineaDto
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

internal suspend fun ordenLinasRequest(api: AbiorApi, ordenId: String): Response<PaginatedResponse<OrdenLineaDto>> {
    return api.getOrdenLineas(ordenId)
}
