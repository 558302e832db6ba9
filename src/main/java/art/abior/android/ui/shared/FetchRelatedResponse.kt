/*
 * Maps a relatable model's key to the api list request for that model, so callers can load records
 * of any supported model as generic string-keyed maps.
 */
package art.abior.android.ui.shared

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

// ═══════════════════════════════════════════════════════════════════════════════
// Helper: Fetch records of a relatable model; null for unknown model keys
// ═══════════════════════════════════════════════════════════════════════════════

internal suspend fun fetchRelatedResponse(
    model: RelatableModelDef,
    api: AbiorApi,
): Response<out PaginatedResponse<out Map<String, Any?>>>? {
    // Keys must match exactly; ingresos, proveedores and articulos de compra are requested with
    // page = 1, while the other calls pass no page.
    return when (model.key) {
        "marketing.campana" -> api.getCampanas()
        "finanzas.ingreso" -> api.getIngresos(page = 1)
        "finanzas.egreso" -> api.getEgresos()
        "diseno.propuesta" -> api.getPropuestas()
        "diseno.votacion" -> api.getVotaciones()
        "compras.proveedor" -> api.getProveedores(page = 1)
        "compras.articulocompra" -> api.getArticulosCompra(page = 1)
        "logistica.sku" -> api.getSkus()
        "logistica.almacen" -> api.getAlmacenes()
        else -> null
    }
}
