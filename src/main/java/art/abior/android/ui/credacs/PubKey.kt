/*
 * Returns the result of MasterKeyManager.getMyPublicKey, callable only from a coroutine.
 */
package art.abior.android.ui.credacs

import art.abior.android.crypto.MasterKeyManager

internal suspend fun pubKey() = MasterKeyManager.getMyPublicKey()
