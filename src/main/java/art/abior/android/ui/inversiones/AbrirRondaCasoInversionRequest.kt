/*
 * Passes a case id and body straight to the shared API client and returns the raw Retrofit
 * response.
 */
package art.abior.android.ui.inversiones

import art.abior.android.data.api.ApiClient

import retrofit2.Response

suspend fun abrirRondaCasoInversionRequest(casoId: String, body: Map<String, Any>): Response<Map<String, Any?>> = ApiClient.api.abrirRondaCasoInversion(casoId, body)
