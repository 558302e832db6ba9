/*
 * Wraps the disable-2FA request: it sends the password and returns the raw Retrofit response
 * unread.
 */
package art.abior.android.ui.account

import androidx.compose.runtime.MutableState
import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.TwoFactorSetupRequest
import art.abior.android.data.model.TwoFactorSetupResponse
import retrofit2.Response

/**
 * Reads password.value once, when the call is made.
 */
internal suspend fun disable2faCall(api: AbiorApi, password: MutableState<String>): Response<TwoFactorSetupResponse> =
    api.disable2fa(TwoFactorSetupRequest(password.value))
