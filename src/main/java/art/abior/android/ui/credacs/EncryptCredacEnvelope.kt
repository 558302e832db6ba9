package art.abior.android.ui.credacs

import art.abior.android.crypto.CredacEnvelope

import java.security.PublicKey

// Step: encrypt the envelope for the caller.
fun encryptCredacEnvelope(
    plaintexts: Map<String, String>,
    pubKey: PublicKey,
): CredacEnvelope.EncryptedCredac =
    CredacEnvelope.encryptCredac(plaintexts, pubKey)
