/*
 * Decrypts a credac's ciphertexts through CredacEnvelope with the given edek and private key,
 * returning plaintexts keyed by string.
 */
package art.abior.android.ui.credacs

import art.abior.android.crypto.CredacEnvelope
import art.abior.android.data.model.CredacCipherDto

import java.security.PrivateKey

internal fun decryptEnvelopePlaintexts(
    cipherDto: CredacCipherDto,
    edek: String,
    privKey: PrivateKey
): Map<String, String> {
    return CredacEnvelope.decryptCredac(cipherDto.ciphertexts, edek, privKey)
}
