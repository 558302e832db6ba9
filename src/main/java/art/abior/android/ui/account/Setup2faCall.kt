/*
 * Starts 2FA setup by sending the password and returning the raw Retrofit response unread.
 */
package art.abior.android.ui.account

import androidx.compose.runtime.MutableState
import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.TwoFactorSetupRequest
import art.abior.android.data.model.TwoFactorSetupResponse
import retrofit2.Response

/**
 * Reads password.value once, at call time.
 */
internal suspend fun setup2faCall(api: AbiorApi, password: MutableState<String>): Response<TwoFactorSetupResponse> =
    api.setup2fa(TwoFactorSetupRequest(password.value))
