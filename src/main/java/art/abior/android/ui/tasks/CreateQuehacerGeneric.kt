/*
 * Posts a caller-built field map through ApiClient to create a quehacer and returns the raw
 * Retrofit response.
 */
package art.abior.android.ui.tasks

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.QuehacerDto
import retrofit2.Response

private suspend fun createQuehacerGeneric(body: Map<String, @JvmSuppressWildcards Any>): Response<QuehacerDto> = ApiClient.api.createQuehacerGeneric(body)
