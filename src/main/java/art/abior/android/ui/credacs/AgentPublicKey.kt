package art.abior.android.ui.credacs

import art.abior.android.crypto.RsaKeypair
import art.abior.android.data.model.CredacEscrowAgentDto

import java.security.PublicKey

// Converts the base64 escrow-agent public key into a PublicKey.
fun agentPublicKey(agentForOptIn: CredacEscrowAgentDto): PublicKey =
    RsaKeypair.publicKeyFromBytes(RsaKeypair.fromBase64(agentForOptIn.publicKey))
