package art.abior.android.ui.account

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.UserProfileResponse

import retrofit2.Response

/** Sends a profile update. */
suspend fun updateProfileRequest(
    body: Map<String, Any>
): Response<UserProfileResponse> = ApiClient.api.updateProfile(body)
