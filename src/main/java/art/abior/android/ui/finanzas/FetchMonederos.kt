/*
 * Requests monederos through the shared ApiClient.api, returning the paginated Retrofit response;
 * callers must check its success themselves.
 */
package art.abior.android.ui.finanzas

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.MonederoDto
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

suspend fun fetchMonederos(): Response<PaginatedResponse<MonederoDto>> =
    ApiClient.api.getMonederos()
