/*
 * Builds a public key from pubDto.publicKey with fromBase64 and then publicKeyFromBytes, and wraps
 * currentDek for that key with CredacEnvelope, returning a String.
 */
package art.abior.android.ui.credacs

import art.abior.android.crypto.CredacEnvelope
import art.abior.android.crypto.RsaKeypair
import art.abior.android.data.model.GafetePubkeyDto

internal suspend fun wrappedDek(pubDto: GafetePubkeyDto, currentDek: ByteArray): String =
    CredacEnvelope.wrapDekForOtherUser(
        currentDek, RsaKeypair.publicKeyFromBytes(RsaKeypair.fromBase64(pubDto.publicKey))
    )
