/*
 * Publishes a case with a request body whose only field, "audience", holds the given value.
 */
package art.abior.android.ui.inversiones

import art.abior.android.data.api.ApiClient

import retrofit2.Response

suspend fun publicarCasoInversionRequest(casoId: String, audienceValue: String): Response<Map<String, Any>> = ApiClient.api.publicarCasoInversion(casoId, mapOf("audience" to audienceValue))
