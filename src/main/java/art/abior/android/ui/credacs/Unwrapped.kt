/*
 * Runs encDek through RsaKeypair.fromBase64, then through RsaKeypair.unwrapDek with privKey, and
 * returns the resulting bytes.
 */
package art.abior.android.ui.credacs

import art.abior.android.crypto.RsaKeypair
import java.security.PrivateKey

internal suspend fun unwrapped(encDek: String, privKey: PrivateKey): ByteArray =
    RsaKeypair.unwrapDek(RsaKeypair.fromBase64(encDek), privKey)
