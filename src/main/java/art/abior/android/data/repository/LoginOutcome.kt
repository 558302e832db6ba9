/*
 * Result of a 2FA-aware login: either saved tokens or a pending challenge.
 */
package art.abior.android.data.repository

import art.abior.android.data.model.AuthTokens

sealed class LoginOutcome {
    data class Tokens(val auth: AuthTokens) : LoginOutcome()
    data class Requires2fa(val challengeId: String, val expiresIn: Int) : LoginOutcome()
}
