/*
 * Calls getOrdenesGeneradas for the given order id on the caller's API and returns the paginated
 * OrdenDto response uninspected.
 */
package art.abior.android.ui.compras

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.OrdenDto
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

internal suspend fun ordenesGeneradasRequest(api: AbiorApi, ordenId: String): Response<PaginatedResponse<OrdenDto>> {
    return api.getOrdenesGeneradas(ordenId)
}
