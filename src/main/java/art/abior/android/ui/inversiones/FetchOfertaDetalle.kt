package art.abior.android.ui.inversiones

import art.abior.android.data.api.AbiorApi
import retrofit2.Response

/**
 * Descarga el detalle completo de una oferta desde el endpoint de detalle.
 */
suspend fun fetchOfertaDetalle(api: AbiorApi, ofertaId: String): Response<Map<String, Any>> {
    // The detail is untyped, keyed by JSON field name, so callers must cast each value.
    return api.getGenericObject("inversiones/ofertas/$ofertaId/")
}
