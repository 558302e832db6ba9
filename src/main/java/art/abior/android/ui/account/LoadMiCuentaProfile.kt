package art.abior.android.ui.account

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.UserProfileResponse

import retrofit2.Response

/**
 * Loads the authenticated user's profile for use inside
 * [MiCuentaScreen]'s launched coroutine.
 */
suspend fun loadMiCuentaProfile(): Response<UserProfileResponse> =
    ApiClient.api.getProfile()
