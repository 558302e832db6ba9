/*
 * Fetches one AportacionDto by id from ApiClient.api, passes cache along, and returns the
 * unchecked Retrofit Response.
 */
package art.abior.android.ui.inversiones

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.AportacionDto
import retrofit2.Response

private suspend fun fetchAportacion(aportacionId: String, cache: String): Response<AportacionDto> = ApiClient.api.getAportacion(aportacionId, cache)
