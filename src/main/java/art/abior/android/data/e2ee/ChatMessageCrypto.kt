package art.abior.android.data.e2ee

import android.util.Base64
import art.abior.android.crypto.RsaKeypair
import java.security.PrivateKey
import java.security.PublicKey
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Cripto-puro del protocolo E2EE.
 * No toca red: cifra/descifra con AES-GCM + envuelve la DEK con la clave pública RSA.
 *
 * Mensaje cifrado por participante:
 *   1. Genera DEK (32 bytes random).
 *   2. AES-GCM(DEK, plaintext) -> ciphertext + iv.
 *   3. Por cada recipient: wrapDek(pub_X, DEK) -> wrappedDek.
 *   4. Borra DEK de memoria.
 */
object ChatMessageCrypto {

    private const val GCM_IV_LEN = 12
    private const val GCM_TAG_BITS = 128
    private const val DEK_LEN = 32              // AES-256

    data class EncryptedMessage(
        // Base64(ciphertext + tag).
        val ciphertextB64: String,
        // Base64(iv) (12 bytes).
        val ivB64: String,
        // Una entrada por recipient.
        val wraps: List<WrappedDekItem>,
    )

    data class WrappedDekItem(
        val recipientKind: String,
        val recipientId: String,
        val wrappedDekB64: String,        // Base64(dek envuelta)
    )

    /**
     * Recipient descriptor para la lista cruda del cliente.
     */
    data class Participant(
        val kind: String,
        val id: String,
        val publicKeyPem: String?,        // PEM SPKI; puede ser null si aún no hay clave
    )

    /**
     * Cifra el plaintext para todos los participantes. La lista `participants` define a quién
     * se le envuelve la DEK.
     */
    fun encryptMessage(
        plaintext: String,
        participants: List<Participant>,
    ): EncryptedMessage {
        // Pre-check: nadie con clave pública nula o vacía.
        val missing = participants.filter { it.publicKeyPem.isNullOrBlank() }
        /**
         * All keys are checked before any key material is made, so one missing key rejects the
         * whole message and no recipient gets a partial wrap list.
         */
        if (missing.isNotEmpty()) {
            throw IllegalStateException(
                "Faltan claves publicas de ${missing.size} participante(s)."
            )
        }

        // DEK fresca por mensaje.
        val dek = ByteArray(DEK_LEN).also { SecureRandom().nextBytes(it) }
        /**
         * A new DEK is made for every message, so a random 12-byte IV is never reused under the
         * same AES key.
         */
        val iv = ByteArray(GCM_IV_LEN).also { SecureRandom().nextBytes(it) }

        val gcm = Cipher.getInstance("AES/GCM/NoPadding")
        gcm.init(
            Cipher.ENCRYPT_MODE,
            SecretKeySpec(dek, "AES"),
            GCMParameterSpec(GCM_TAG_BITS, iv),
        )
        /**
         * GCM appends the 16-byte tag to the output, so a 5-byte plaintext gives 21 bytes of
         * ciphertext.
         */
        val ciphertext = gcm.doFinal(plaintext.toByteArray(Charsets.UTF_8))

        /**
         * There is one wrap per participant, in list order. An empty list still encrypts but
         * returns no wraps, so nobody can decrypt.
         */
        val wraps = participants.map { p ->
            val pubKey = importPublicKeyFromPem(p.publicKeyPem!!)
            val wrapped = RsaKeypair.wrapDek(dek, pubKey)
            WrappedDekItem(
                recipientKind = p.kind,
                recipientId = p.id,
                wrappedDekB64 = Base64.encodeToString(wrapped, Base64.NO_WRAP),
            )
        }

        // Borrar DEK de memoria.
        dek.fill(0)

        return EncryptedMessage(
            ciphertextB64 = Base64.encodeToString(ciphertext, Base64.NO_WRAP),
            ivB64 = Base64.encodeToString(iv, Base64.NO_WRAP),
            wraps = wraps,
        )
    }

    /**
     * Descifra un mensaje con la priv key local del usuario.
     */
    fun decryptMessage(
        ciphertextB64: String,
        ivB64: String,
        myWrappedDekB64: String,
        myPrivateKey: PrivateKey,
    ): String {
        val myWrappedDek = Base64.decode(myWrappedDekB64, Base64.NO_WRAP)
        val dek = RsaKeypair.unwrapDek(myWrappedDek, myPrivateKey)
        try {
            val iv = Base64.decode(ivB64, Base64.NO_WRAP)
            val ct = Base64.decode(ciphertextB64, Base64.NO_WRAP)
            val gcm = Cipher.getInstance("AES/GCM/NoPadding")
            gcm.init(
                Cipher.DECRYPT_MODE,
                SecretKeySpec(dek, "AES"),
                GCMParameterSpec(GCM_TAG_BITS, iv),
            )
            // A wrong DEK, IV or tampered ciphertext makes doFinal throw instead of returning any
            // plaintext.
            val plaintext = gcm.doFinal(ct)
            return String(plaintext, Charsets.UTF_8)
        } finally {
            // The finally block zeroes the unwrapped DEK on both success and failure.
            dek.fill(0)
        }
    }

    /**
     * SHA-256 hex del PEM SPKI (validación out-of-band). Devuelve "aa:bb:cc:..." (95 chars).
     */
    fun fingerprintSha256(publicKeyPem: String): String {
        val digest = java.security.MessageDigest.getInstance("SHA-256")
            .digest(publicKeyPem.toByteArray(Charsets.UTF_8))
        // Masking with 0xff stops negative bytes from printing as long hex. 32 bytes give 64 hex
        // digits plus 31 colons, which is 95 chars.
        return digest.joinToString(":") { "%02x".format(it.toInt() and 0xff) }
    }

    /**
     * Convierte el PEM SPKI en PublicKey usando el helper de RsaKeypair.
     */
    private fun importPublicKeyFromPem(pem: String): PublicKey {
        // The whitespace is stripped so the 64-char line breaks from pemEncode don't reach the
        // Base64 decoder.
        val body = pem
            .replace("-----BEGIN PUBLIC KEY-----", "")
            .replace("-----END PUBLIC KEY-----", "")
            .replace(Regex("\\s+"), "")
        val der = Base64.decode(body, Base64.NO_WRAP)
        return RsaKeypair.publicKeyFromBytes(der)
    }

    /**
     * Helper para construir PEM desde bytes DER.
     */
    fun pemEncode(der: ByteArray, label: String): String {
        val b64 = Base64.encodeToString(der, Base64.NO_WRAP)
        // Líneas de 64 chars.
        val wrapped = b64.chunked(64).joinToString("\n")
        // Each line is closed with a newline, so the PEM ends with a trailing newline.
        return "-----BEGIN $label-----\n$wrapped\n-----END $label-----\n"
    }
}
