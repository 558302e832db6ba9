package art.abior.android.crypto

import java.security.PrivateKey
import java.security.PublicKey
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Operaciones del "sobre" de un CREDAC:
 *  1) DEK aleatoria 32 bytes.
 *  2) Cada campo se cifra con AES-256-GCM(DEK) → ciphertext_i serializado como
 *     `b64(iv||ct||tag)`.
 *  3) La DEK se envuelve con la RSA pública del usuario → `encryptedDekBase64`.
 */
object CredacEnvelope {

    private const val DEK_LENGTH_BYTES = 32
    private const val GCM_IV_LENGTH_BYTES = 12
    private const val GCM_TAG_LENGTH_BITS = 128

    /** DEK aleatoria de 256 bits para un CREDAC nuevo. */
    fun newDek(): ByteArray = ByteArray(DEK_LENGTH_BYTES).also {
        SecureRandom().nextBytes(it)
    }

    /**
     * Cifra UN campo con AES-GCM(DEK). Devuelve el token Base64 que se usa
     * como `ciphertext_i`.
     */
    fun encryptField(plaintext: String, dek: ByteArray): String {
        require(dek.size == DEK_LENGTH_BYTES) { "DEK debe ser $DEK_LENGTH_BYTES bytes" }
        // Each field gets a fresh random IV because one DEK encrypts many fields. Repeating an IV
        // under the same GCM key would break both confidentiality and authentication.
        val iv = ByteArray(GCM_IV_LENGTH_BYTES).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(
            Cipher.ENCRYPT_MODE,
            SecretKeySpec(dek, "AES"),
            GCMParameterSpec(GCM_TAG_LENGTH_BITS, iv),
        )
        // The output is the plaintext length plus 16 tag bytes. For "abc" that is 19 bytes, so the
        // payload is 31 bytes and the Base64 token is 44 characters.
        val ct = cipher.doFinal(plaintext.toByteArray(Charsets.UTF_8))
        // doFinal devuelve ct+tag juntos; lo serializamos como iv || ct+tag.
        val payload = ByteArray(iv.size + ct.size).also {
            System.arraycopy(iv, 0, it, 0, iv.size)
            System.arraycopy(ct, 0, it, iv.size, ct.size)
        }
        return RsaKeypair.toBase64(payload)
    }

    /**
     * Descifra UN campo (token Base64 = iv||ct+tag) con la DEK ya descifrada.
     */
    fun decryptField(token: String, dek: ByteArray): String {
        require(dek.size == DEK_LENGTH_BYTES) { "DEK debe ser $DEK_LENGTH_BYTES bytes" }
        // An empty token short-circuits to "" without decoding or touching the DEK.
        if (token.isEmpty()) return ""
        val payload = RsaKeypair.fromBase64(token)
        // The payload must be at least 28 bytes, which is the 12-byte IV plus the 16-byte tag.
        // Shorter payloads are rejected before GCM runs.
        require(payload.size >= GCM_IV_LENGTH_BYTES + GCM_TAG_LENGTH_BITS / 8) {
            "Token corrupto"
        }
        val iv = payload.copyOfRange(0, GCM_IV_LENGTH_BYTES)
        // The slice keeps ct and tag together. doFinal checks the tag and throws
        // AEADBadTagException on a wrong key or altered bytes, returning no partial plaintext.
        val ct = payload.copyOfRange(GCM_IV_LENGTH_BYTES, payload.size)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(
            Cipher.DECRYPT_MODE,
            SecretKeySpec(dek, "AES"),
            GCMParameterSpec(GCM_TAG_LENGTH_BITS, iv),
        )
        return String(cipher.doFinal(ct), Charsets.UTF_8)
    }

    /**
     * Resultado de cifrar un CREDAC: ciphertexts por campo + DEK envuelta con RSA.
     */
    data class EncryptedCredac(
        val ciphertexts: Map<String, String>,
        val encryptedDekBase64: String,
    )

    /**
     * Cifra todos los campos de un CREDAC y envuelve la DEK con `myPublicKey`.
     *
     * @param plaintexts mapa nombre_campo → valor plano (todos strings)
     * @param myPublicKey RSA pública con la que se envuelve la DEK
     */
    fun encryptCredac(
        plaintexts: Map<String, String>,
        myPublicKey: PublicKey,
    ): EncryptedCredac {
        val dek = newDek()
        try {
            val ciphertexts = plaintexts.mapValues { (_, v) -> encryptField(v, dek) }
            val wrapped = RsaKeypair.wrapDek(dek, myPublicKey)
            return EncryptedCredac(ciphertexts, RsaKeypair.toBase64(wrapped))
        } finally {
            // The DEK is zeroed even if a field encryption or the RSA wrap throws. The returned
            // result holds only ciphertext and the wrapped DEK.
            MasterKey.secureZero(dek)
        }
    }

    /**
     * Resultado de cifrar un CREDAC con la DEK envuelta además para N receptores
     * adicionales.
     */
    data class EncryptedCredacWithExtraWraps(
        val ciphertexts: Map<String, String>,
        val encryptedDekBase64: String,
        val extraWrappedDeksBase64: Map<String, String>, // clave del receptor → base64(DEK envuelta)
    )

    /**
     * Cifra un CREDAC con su DEK envuelta para `myPublicKey` Y para cada
     * clave pública de `extraPublicKeys`.
     */
    fun encryptCredacWithExtraWraps(
        plaintexts: Map<String, String>,
        myPublicKey: PublicKey,
        extraPublicKeys: Map<String, PublicKey>,
    ): EncryptedCredacWithExtraWraps {
        val dek = newDek()
        try {
            // Every recipient receives the same DEK, so one set of ciphertexts serves all of them.
            // An empty extraPublicKeys yields an empty extras map.
            val ciphertexts = plaintexts.mapValues { (_, v) -> encryptField(v, dek) }
            val mainWrapped = RsaKeypair.toBase64(RsaKeypair.wrapDek(dek, myPublicKey))
            val extras = extraPublicKeys.mapValues { (_, pk) ->
                RsaKeypair.toBase64(RsaKeypair.wrapDek(dek, pk))
            }
            return EncryptedCredacWithExtraWraps(ciphertexts, mainWrapped, extras)
        } finally {
            // Every wrap has already been computed from the DEK before it is zeroed here.
            MasterKey.secureZero(dek)
        }
    }

    /**
     * Envuelve una DEK con la clave pública RSA de otro usuario y la devuelve
     * en Base64.
     */
    fun wrapDekForOtherUser(dek: ByteArray, otherPublicKey: PublicKey): String {
        // The caller keeps ownership of dek, and it is not zeroed here.
        val wrapped = RsaKeypair.wrapDek(dek, otherPublicKey)
        return RsaKeypair.toBase64(wrapped)
    }

    /**
     * Descifra un CREDAC completo: unwrap DEK con mi priv → descifra cada campo.
     *
     * @throws Exception si la DEK no fue cifrada para esta clave o algún GCM falla
     */
    fun decryptCredac(
        ciphertexts: Map<String, String>,
        encryptedDekBase64: String,
        myPrivateKey: PrivateKey,
    ): Map<String, String> {
        val wrappedDek = RsaKeypair.fromBase64(encryptedDekBase64)
        // The unwrap happens before the try block. If it throws, no DEK exists to zero.
        val dek = RsaKeypair.unwrapDek(wrappedDek, myPrivateKey)
        try {
            return ciphertexts.mapValues { (_, cipher) ->
                if (cipher.isBlank()) "" else decryptField(cipher, dek)
            }
        } finally {
            MasterKey.secureZero(dek)
        }
    }
}
