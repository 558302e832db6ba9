package art.abior.android.ui.account

import art.abior.android.data.local.TokenStore

/**
 * Persists the "biometric login" preference flag in [TokenStore].
 */
suspend fun biometricToggleSave(
    tokenStore: TokenStore,
    enabled: Boolean
) {
    // Stores only the preference flag; no credentials are written here.
    tokenStore.setBiometricEnabled(enabled)
}
