/*
 * Requests the profile from the shared API client and returns the Retrofit response without
 * checking its status.
 */
package art.abior.android.ui.main

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.UserProfileResponse

import retrofit2.Response

internal suspend fun fetchUserProfile(): Response<UserProfileResponse> {
    return ApiClient.api.getProfile()
}
