/*
 * Sets the given offer's estado to cancelada through the shared API client.
 */
package art.abior.android.ui.inversiones

import art.abior.android.data.api.ApiClient

suspend fun cancelarOfertaResp(ofertaId: String) =
    ApiClient.api.updateOfertaVentaAccion(ofertaId, mapOf("estado" to "cancelada"))
