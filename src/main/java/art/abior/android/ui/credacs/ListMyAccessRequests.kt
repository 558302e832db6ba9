/*
 * Lists access requests for one credac, filtered by its id, and returns the raw paginated Retrofit
 * response.
 */
package art.abior.android.ui.credacs

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.CredacAccessRequestDto
import art.abior.android.data.model.CredacDto
import art.abior.android.data.model.PaginatedResponse

import retrofit2.Response

/**
 * The first positional argument is always true, and the caller must check isSuccessful.
 */
internal suspend fun listMyAccessRequests(credac: CredacDto): Response<PaginatedResponse<CredacAccessRequestDto>> {
    // Second and third parameters keep their defaults
    return ApiClient.api.listCredacAccessRequests(true, credacId = credac.id)
}
