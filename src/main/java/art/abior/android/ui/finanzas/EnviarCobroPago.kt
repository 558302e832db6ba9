/*
 * Forwards a body map unchanged to createCobroPago and returns its response.
 */
package art.abior.android.ui.finanzas

import art.abior.android.data.api.AbiorApi
import retrofit2.Response

suspend fun enviarCobroPago(api: AbiorApi, body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, @JvmSuppressWildcards Any?>> =
    api.createCobroPago(body)
