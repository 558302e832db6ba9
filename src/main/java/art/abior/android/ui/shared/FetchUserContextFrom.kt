package art.abior.android.ui.shared

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.UserContextResponse
import retrofit2.Response

/** Variant that takes the API as a parameter. */
suspend fun fetchUserContextFrom(api: AbiorApi): Response<UserContextResponse> =
    api.getUserContext()
