/*
 * Makes the same user-context request as fetchUserContextResp1, returning the raw Response.
 */
package art.abior.android.ui.shared

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.UserContextResponse
import retrofit2.Response

suspend fun fetchUserContextResp2(): Response<UserContextResponse> {
    // The caller must check the status.
    return ApiClient.api.getUserContext()
}
