/*
 * Fetches one order by id; the body is an untyped string-keyed map, not a DTO.
 */
package art.abior.android.ui.compras

import art.abior.android.data.api.AbiorApi
import retrofit2.Response

internal suspend fun ordenRequest(api: AbiorApi, ordenId: String): Response<Map<String, @JvmSuppressWildcards Any?>> {
    return api.getOrden(ordenId)
}
