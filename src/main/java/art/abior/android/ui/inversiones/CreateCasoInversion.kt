/*
 * Forwards a field map to the API's createCasoInversion call and returns its Retrofit response
 * unchanged.
 */
package art.abior.android.ui.inversiones

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.CasoInversionDto
import retrofit2.Response

private suspend fun createCasoInversion(body: Map<String, @JvmSuppressWildcards Any>): Response<CasoInversionDto> =
    ApiClient.api.createCasoInversion(body)
