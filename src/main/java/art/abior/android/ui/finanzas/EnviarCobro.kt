/*
 * Sends a cobro body through createCobroPago and returns the unprocessed Retrofit response.
 */
package art.abior.android.ui.finanzas

import art.abior.android.data.api.AbiorApi
import retrofit2.Response

suspend fun enviarCobro(api: AbiorApi, cobroBody: Map<String, Any?>): Response<Map<String, Any?>> =
    api.createCobroPago(cobroBody)
