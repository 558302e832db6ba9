/*
 * Fetches monederos through the shared API client and returns the paginated Retrofit response as
 * is.
 */
package art.abior.android.ui.inversiones

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.MonederoDto
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

private suspend fun fetchMonederos(): Response<PaginatedResponse<MonederoDto>> =
    ApiClient.api.getMonederos()
