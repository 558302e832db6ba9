/*
 * Pairs cid with the entered code to confirm 2FA setup, returning the untyped map response for the
 * caller to read.
 */
package art.abior.android.ui.account

import androidx.compose.runtime.MutableState
import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.TwoFactorVerifySetupRequest
import retrofit2.Response

internal suspend fun verifySetup2faCall(api: AbiorApi, cid: String, code: MutableState<String>): Response<Map<String, Any?>> =
    api.verifySetup2fa(TwoFactorVerifySetupRequest(cid, code.value))
