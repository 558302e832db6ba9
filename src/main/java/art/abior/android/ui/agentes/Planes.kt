/*
 * Loads planes as a paginated response from ApiClient.api, with no parameters or local handling.
 */
package art.abior.android.ui.agentes

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.PaginatedResponse
import art.abior.android.data.model.PlanDto
import retrofit2.Response

suspend fun planes(): Response<PaginatedResponse<PlanDto>> =
    ApiClient.api.getPlanes()
