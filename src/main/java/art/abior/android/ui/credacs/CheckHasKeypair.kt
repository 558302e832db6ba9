/*
 * Suspending check of whether MasterKeyManager currently holds a keypair.
 */
package art.abior.android.ui.credacs

import art.abior.android.crypto.MasterKeyManager

private suspend fun checkHasKeypair(): Boolean {
    return MasterKeyManager.hasKeypair()
}
