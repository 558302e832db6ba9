/*
 * Fetches the user context through ApiClient.api and returns the raw Response.
 */
package art.abior.android.ui.shared

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.UserContextResponse
import retrofit2.Response

suspend fun fetchUserContextResp1(): Response<UserContextResponse> {
    // A non-2xx status comes back inside the Response; network failures throw.
    val api = ApiClient.api
    return api.getUserContext()
}
