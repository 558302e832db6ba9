package art.abior.android.data.e2ee

import android.util.Base64
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * Master-key + passphrase envelope used for the E2EE key backup.
 *
 * Changing the iteration count or salt length changes the derived key, so
 * existing envelopes could no longer be opened.
 *
 * Crypto pipeline:
 * ```
 *   master_key = PBKDF2-HMAC-SHA256(
 *     password   = passphrase chars,
 *     salt       = 16 random bytes,
 *     iterations = 600_000,
 *     keyLen     = 32,          // AES-256
 *   )
 *
 *   envelope = AES-256-GCM(
 *     key        = master_key,
 *     iv         = 12 random bytes,
 *     plaintext  = chat_private_key_raw,
 *     aad        = none,
 *     tagLength  = 128,
 *   )
 * ```
 */
object ChatMasterKey {
    const val KDF_ITERATIONS = 600_000
    const val KDF_SALT_LEN = 16
    const val KEY_LEN_BITS = 256
    const val GCM_TAG_BITS = 128
    const val GCM_IV_LEN = 12

    /** Output of [wrapPrivateKey] — base64-encoded ciphertext and IV. */
    data class PassphraseEnvelope(
        val ciphertextB64: String,
        val ivB64: String,
    )

    fun newKdfSalt(): ByteArray {
        val salt = ByteArray(KDF_SALT_LEN)
        SecureRandom().nextBytes(salt)
        return salt
    }

    /** Derive a 32-byte AES-256 master key from passphrase + salt. */
    fun deriveMasterKey(
        passphrase: String,
        salt: ByteArray,
        iterations: Int = KDF_ITERATIONS,
    ): SecretKey {
        // Same algorithm, salt and iteration count always yield the same 32 bytes; the salt must
        // be stored with the envelope to derive the key again.
        val factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
        val spec = PBEKeySpec(passphrase.toCharArray(), salt, iterations, KEY_LEN_BITS)
        val raw = factory.generateSecret(spec).encoded
        return SecretKeySpec(raw, "AES")
    }

    /**
     * Wrap the private-key bytes with the master key using a fresh random IV.
     */
    fun wrapPrivateKey(privateKey: ByteArray, masterKey: SecretKey): PassphraseEnvelope {
        // GCM must never reuse an IV under one key; a fresh 12-byte random IV is drawn on every
        // wrap.
        val iv = ByteArray(GCM_IV_LEN)
        SecureRandom().nextBytes(iv)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, masterKey, GCMParameterSpec(GCM_TAG_BITS, iv))
        // Output is the plaintext length plus a 16-byte tag, e.g. 32 key bytes give 48 ciphertext
        // bytes.
        val ct = cipher.doFinal(privateKey)
        return PassphraseEnvelope(
            ciphertextB64 = Base64.encodeToString(ct, Base64.NO_WRAP),
            ivB64 = Base64.encodeToString(iv, Base64.NO_WRAP),
        )
    }

    /**
     * Inverse of [wrapPrivateKey]. Throws `AEADBadTagException` (a
     * `BadPaddingException`) on a wrong passphrase / corrupted blob.
     */
    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class,
    )
    fun unwrapPrivateKey(envelope: PassphraseEnvelope, masterKey: SecretKey): ByteArray {
        val iv = Base64.decode(envelope.ivB64, Base64.NO_WRAP)
        val ct = Base64.decode(envelope.ciphertextB64, Base64.NO_WRAP)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // Tag length and IV must match the values used in wrapPrivateKey, or the tag check fails.
        cipher.init(Cipher.DECRYPT_MODE, masterKey, GCMParameterSpec(GCM_TAG_BITS, iv))
        // Nothing is returned unless the tag verifies, so a wrong passphrase never yields garbage
        // key bytes.
        return cipher.doFinal(ct)
    }

    /**
     * Generate a 6×4-group uppercase alphanumeric passphrase: 24 characters
     * (excluding hyphens) from a 32-symbol alphabet, about 120 bits.
     * Excludes the look-alike characters `O`, `0`, `I`, `1`.
     */
    fun generateStrongPassphrase(): String {
        val alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        val rng = SecureRandom()
        // Six groups of four give 24 symbols; with hyphens the result is 29 characters, e.g.
        // ABCD-EFGH-...
        val groups = (0 until 6).map {
            val chunk = ByteArray(4)
            rng.nextBytes(chunk)
            chunk.joinToString("") { b ->
                val idx = (b.toInt() and 0xff) % alphabet.length
                alphabet[idx].toString()
            }
        }
        return groups.joinToString("-")
    }

    /**
     * Light validation a UI can run before submitting a custom passphrase.
     * Returns `false` for anything shorter than 12 chars or with <2
     * character classes (of: lower, upper, digit, symbol).
     */
    fun isPassphraseAcceptable(passphrase: String): Boolean {
        // Length counts UTF-16 chars, so characters outside the BMP count as two.
        if (passphrase.length < 12) return false
        val classes = listOf(
            passphrase.any { it.isLowerCase() },
            passphrase.any { it.isUpperCase() },
            passphrase.any { it.isDigit() },
            passphrase.any { !it.isLetterOrDigit() },
        )
        // For example "abcdefghijk1" passes with lower and digit, while twelve lowercase letters
        // fail.
        return classes.count { it } >= 2
    }
}
