/*
 * Sends the untyped field map to the create endpoint and returns the raw response.
 */
package art.abior.android.ui.shared

import art.abior.android.data.api.ApiClient
import retrofit2.Response

suspend fun postCondicionante(body: Map<String, Any>): Response<Map<String, Any?>> = ApiClient.api.createCondicionante(body)
