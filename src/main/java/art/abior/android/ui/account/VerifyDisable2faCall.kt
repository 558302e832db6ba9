/*
 * Pairs cid with the entered code to confirm disabling 2FA, returning the untyped map response for
 * the caller to read.
 */
package art.abior.android.ui.account

import androidx.compose.runtime.MutableState
import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.TwoFactorVerifySetupRequest
import retrofit2.Response

internal suspend fun verifyDisable2faCall(api: AbiorApi, cid: String, code: MutableState<String>): Response<Map<String, Any?>> =
    api.verifyDisable2fa(TwoFactorVerifySetupRequest(cid, code.value))
