/*
 * Turns a user passphrase and salt into a 32-byte AES key with PBKDF2-HMAC-SHA256, then uses that
 * key to encrypt and decrypt byte blobs with AES-CBC and PKCS5 padding. The same passphrase only
 * yields the same key with the same salt and iteration count, so callers must keep both.
 * Encryption puts a fresh random 16-byte IV in front of the ciphertext and decryption splits it
 * off again, so a blob needs only the key to be read back.
 */
package art.abior.android.crypto

import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * Gestiona la Master Key del usuario.
 *
 * Fundamentos:
 * - La passphrase maestra se convierte en clave AES-256 via PBKDF2WithHmacSHA256.
 *   Iteraciones por defecto: 600.000.
 * - El cifrado simetrico es AES-256-CBC con IV random (sin autenticacion).
 *
 * Zero-out:
 * - La copia de la passphrase dentro del PBEKeySpec se borra despues de derivar la key.
 * - secureZero sirve para sobrescribir con ceros la passphrase y la clave derivada.
 */
object MasterKey {

    const val DEFAULT_ITERATIONS = 600_000
    const val KEY_LENGTH_BITS = 256
    const val SALT_LENGTH_BYTES = 16

    /** Genera un salt random para la derivacion PBKDF2. */
    fun newSalt(): ByteArray {
        // Each call returns new random bytes; store this salt with whatever the derived key
        // protects.
        val salt = ByteArray(SALT_LENGTH_BYTES)
        SecureRandom().nextBytes(salt)
        return salt
    }

    /**
     * Deriva la Master Key (32 bytes) a partir de la passphrase del usuario.
     * Borra la copia de la passphrase del PBEKeySpec despues de usarla.
     */
    fun derive(masterPackkey: CharArray, salt: ByteArray, iterations: Int = DEFAULT_ITERATIONS): ByteArray {
        val factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
        val spec = PBEKeySpec(masterPackkey, salt, iterations, KEY_LENGTH_BITS)
        return try {
            // With KEY_LENGTH_BITS at 256 the encoded secret is 256 / 8 = 32 bytes, the exact size
            // the encrypt and decrypt checks require.
            factory.generateSecret(spec).encoded  // 32 bytes
        } finally {
            // Runs on success and on exception; the caller's own passphrase array is not touched
            // here and needs secureZero separately.
            spec.clearPassword()
        }
    }

    /**
     * Cifra bytes arbitrarios con la Master Key.
     * Formato output: IV (16 bytes) || ciphertext (variable).
     */
    fun encryptWithMasterKey(plaintext: ByteArray, masterKey: ByteArray): ByteArray {
        require(masterKey.size == 32) { "masterKey debe ser 32 bytes (256 bits)" }
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(masterKey, "AES"), IvParameterSpec(iv))
        // Padding always adds 1 to 16 bytes, so 20 plaintext bytes give 32 ciphertext bytes
        // (48-byte blob) and empty input gives 16 (32-byte blob).
        val ct = cipher.doFinal(plaintext)
        return iv + ct
    }

    /** Inverso de encryptWithMasterKey. */
    fun decryptWithMasterKey(blob: ByteArray, masterKey: ByteArray): ByteArray {
        require(masterKey.size == 32) { "masterKey debe ser 32 bytes (256 bits)" }
        // Valid blobs are always at least 32 bytes; this only rejects a bare IV. A wrong key or
        // changed bytes can surface as a padding exception from doFinal.
        require(blob.size > 16) { "blob muy chico, debe incluir IV de 16 bytes + ciphertext" }
        val iv = blob.copyOfRange(0, 16)
        val ct = blob.copyOfRange(16, blob.size)
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(masterKey, "AES"), IvParameterSpec(iv))
        return cipher.doFinal(ct)
    }

    /** Helper para sobrescribir un ByteArray con ceros al terminar de usarlo. */
    fun secureZero(bytes: ByteArray) {
        bytes.fill(0)
    }

    fun secureZero(chars: CharArray) {
        chars.fill(0.toChar())
    }
}
