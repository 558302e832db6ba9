/*
 * Unwraps the DEK with this user's private key, shares it through the dek reference, and rewraps
 * it for the requester's public key.
 */
package art.abior.android.ui.credacs

import art.abior.android.crypto.CredacEnvelope
import art.abior.android.crypto.RsaKeypair
import art.abior.android.data.model.GafetePubkeyDto
import java.security.PrivateKey
import kotlin.jvm.internal.Ref

class WrappedDekCall(
    private val encDek: String,
    private val privKey: PrivateKey,
    private val dek: Ref.ObjectRef<ByteArray>,
    private val pubDto: GafetePubkeyDto,
) {
    fun run(): String {
        val unwrappedDek = RsaKeypair.unwrapDek(
            RsaKeypair.fromBase64(encDek),
            privKey,
        )
        // Set before the requester key is parsed, so the ref holds the DEK even if that step
        // throws.
        dek.element = unwrappedDek
        val requesterPub = RsaKeypair.publicKeyFromBytes(
            RsaKeypair.fromBase64(pubDto.publicKey),
        )
        return CredacEnvelope.wrapDekForOtherUser(unwrappedDek, requesterPub)
    }
}
