package art.abior.android.ui.account

import art.abior.android.data.local.TokenStore

/**
 * Wipes the local token store and notifies the host.
 */
suspend fun clearSessionAndLogout(
    tokenStore: TokenStore,
    onLogout: () -> Unit
) {
    // Clearing comes first so the host never sees a stale session after logout.
    tokenStore.clear()
    onLogout()
}
