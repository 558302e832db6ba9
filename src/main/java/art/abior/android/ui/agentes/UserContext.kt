/*
 * Requests the user context from ApiClient.api and returns the Retrofit Response with no
 * processing.
 */
package art.abior.android.ui.agentes

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.UserContextResponse
import retrofit2.Response

suspend fun userContext(): Response<UserContextResponse> =
    ApiClient.api.getUserContext()
