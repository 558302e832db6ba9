/*
 * Sends a pago body through the same createCobroPago call and returns its response.
 */
package art.abior.android.ui.finanzas

import art.abior.android.data.api.AbiorApi
import retrofit2.Response

suspend fun enviarPago(api: AbiorApi, pagoBody: Map<String, Any?>): Response<Map<String, Any?>> =
    api.createCobroPago(pagoBody)
