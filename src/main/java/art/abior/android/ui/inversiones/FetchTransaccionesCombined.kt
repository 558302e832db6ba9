/*
 * Fetches a socio's share transactions as two concurrent requests on the IO dispatcher, one
 * filtered by seller and one by buyer. It returns both raw responses unmerged, in that order.
 */
package art.abior.android.ui.inversiones

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.PaginatedResponse

import retrofit2.Response

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

// =====================================================================================
// Tab: Transacciones
// =====================================================================================
// Lado doble — disparamos 2 queries en paralelo donde el socio aparece como vendedor o comprador.
private suspend fun fetchTransaccionesCombined(
    api: AbiorApi,
    socioId: String,
    cache: String,
): List<Response<PaginatedResponse<Map<String, Any>>>> = coroutineScope {
    val vendedor = async(Dispatchers.IO) {
        api.getTransaccionesAccionBySocio(socioVendedor = socioId, cacheControl = cache)
    }
    val comprador = async(Dispatchers.IO) {
        api.getTransaccionesAccionBySocio(socioComprador = socioId, cacheControl = cache)
    }
    // The result keeps the seller-then-buyer order; if either request throws, coroutineScope
    // cancels the other and rethrows.
    awaitAll(vendedor, comprador)
}
