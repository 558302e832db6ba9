package art.abior.android.ui.tasks

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.UserContextResponse
import retrofit2.Response

// Loads the current user's context using the API's default arguments.
suspend fun fetchUserContextResponse(): Response<UserContextResponse> =
    ApiClient.api.getUserContext()
