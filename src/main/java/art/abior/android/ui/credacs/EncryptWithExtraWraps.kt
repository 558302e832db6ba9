package art.abior.android.ui.credacs

import art.abior.android.crypto.CredacEnvelope

import java.security.PublicKey

// Step: encrypt with the escrow agent's public key as an extra wrap.
fun encryptWithExtraWraps(
    plaintexts: Map<String, String>,
    pubKey: PublicKey,
    agentPubKey: PublicKey,
): CredacEnvelope.EncryptedCredacWithExtraWraps =
    CredacEnvelope.encryptCredacWithExtraWraps(
        plaintexts,
        pubKey,
        mapOf("escrow" to agentPubKey),
    )
