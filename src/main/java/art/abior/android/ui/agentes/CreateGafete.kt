/*
 * Sends a gafete body through ApiClient.api and returns the Retrofit Response unchanged.
 */
package art.abior.android.ui.agentes

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.GafeteDto
import retrofit2.Response

suspend fun createGafete(body: Map<String, Any>): Response<GafeteDto> =
    ApiClient.api.createGafete(body)
