package art.abior.android.ui.finanzas

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.MonederoDto
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

/**
 * Returns the raw Retrofit response, so the caller must check the status code and body for failure
 * and a null body.
 */
private suspend fun fetchMonederos(): Response<PaginatedResponse<MonederoDto>> {
    return ApiClient.api.getMonederos()
}
