/*
 * Sends a field map for the given quehacer id through ApiClient and returns the raw Retrofit
 * response, leaving status and error handling to the caller.
 */
package art.abior.android.ui.tasks

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.QuehacerDto
import retrofit2.Response

private suspend fun updateQuehacer(quehacerId: String, body: Map<String, @JvmSuppressWildcards Any>): Response<QuehacerDto> = ApiClient.api.updateQuehacer(quehacerId, body)
