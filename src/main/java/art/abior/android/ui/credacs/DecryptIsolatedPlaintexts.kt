/*
 * Decrypts a credac's ciphertexts through IsolatedCredacCrypto with the given salt and iteration
 * count. The passkey is read from Compose state and passed as a char array.
 */
package art.abior.android.ui.credacs

import androidx.compose.runtime.MutableState

import art.abior.android.crypto.IsolatedCredacCrypto
import art.abior.android.data.model.CredacCipherDto

internal fun decryptIsolatedPlaintexts(
    cipherDto: CredacCipherDto,
    saltB64: String,
    iter: Int,
    passkeyAislado: MutableState<String>
): Map<String, String> {
    return IsolatedCredacCrypto.decryptIsolated(
        cipherDto.ciphertexts,
        saltB64,
        iter,
        readPasskeyAislado(passkeyAislado).toCharArray()
    )
}
