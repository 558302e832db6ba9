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
): Response<PaginatedResponse<Map<String, Any?>>>? {
    // Keys must match exactly. An unlisted key returns null rather than throwing, so callers must
    // handle null separately from a failed response.
    return when (model.key) {
        "marketing.campana" -> api.getCampanas()
        "finanzas.ingreso" -> api.getIngresos()
        "finanzas.egreso" -> api.getEgresos()
        "diseno.propuesta" -> api.getPropuestas()
        "diseno.votacion" -> api.getVotaciones()
        "compras.proveedor" -> api.getProveedores()
        "compras.articulocompra" -> api.getArticulosCompra()
        "logistica.sku" -> api.getSkus()
        "logistica.almacen" -> api.getAlmacenes()
        else -> null
    }
}
