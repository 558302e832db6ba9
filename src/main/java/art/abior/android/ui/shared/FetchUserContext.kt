package art.abior.android.ui.shared

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.UserContextResponse
import retrofit2.Response

/** Fetches the logged-in user's context. */
suspend fun fetchUserContext(): Response<UserContextResponse> =
    ApiClient.api.getUserContext()
