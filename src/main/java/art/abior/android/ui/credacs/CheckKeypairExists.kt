package art.abior.android.ui.credacs

import art.abior.android.crypto.MasterKeyManager

// Step: check whether the user already has a master keypair.
suspend fun checkKeypairExists(): Boolean = MasterKeyManager.hasKeypair()
