package art.abior.android.crypto

/**
 * Cifrado de un CREDAC AISLADO: sus campos no se cifran con la clave RSA del
 * usuario sino con una clave derivada de una passkey maestra vía PBKDF2-SHA256.
 *
 * Modelo más simple que CredacEnvelope: la clave derivada cifra DIRECTAMENTE
 * cada campo con AES-256-GCM. No hay DEK intermedia porque no se envuelve con RSA.
 *
 * El sobre resultante lleva:
 * - saltBase64: salt aleatorio en Base64
 * - iterations: número de iteraciones de PBKDF2 (600000 al cifrar)
 * - algorithm: "PBKDF2-SHA256"
 */
object IsolatedCredacCrypto {

    data class IsolatedEnvelope(
        val ciphertexts: Map<String, String>,
        val saltBase64: String,
        val iterations: Int,
        val algorithm: String,
    )

    /**
     * Cifra un CREDAC aislado con una passkey maestra del usuario.
     * Al terminar (con éxito o error) la passkey y la clave derivada quedan a cero.
     */
    fun encryptIsolated(plaintexts: Map<String, String>, passkey: CharArray): IsolatedEnvelope {
        val salt = MasterKey.newSalt()
        /**
         * The iteration count travels in the envelope so decryption reuses it. Later changes here
         * do not affect existing envelopes.
         */
        val iters = 600_000
        var key: ByteArray? = null
        try {
            // Derivation runs inside the try block, so the passkey is zeroed even if derive
            // throws. The derived key must be 32 bytes because encryptField requires that length.
            key = MasterKey.derive(passkey, salt, iters)
            val ciphertexts = plaintexts.mapValues { (_, v) ->
                CredacEnvelope.encryptField(v, key!!)
            }
            return IsolatedEnvelope(
                ciphertexts = ciphertexts,
                saltBase64 = RsaKeypair.toBase64(salt),
                iterations = iters,
                algorithm = "PBKDF2-SHA256",
            )
        } finally {
            key?.let { MasterKey.secureZero(it) }
            // This clears the caller's passkey array, so the caller cannot reuse it after the
            // call.
            MasterKey.secureZero(passkey)
        }
    }

    fun decryptIsolated(
        ciphertexts: Map<String, String>,
        saltBase64: String,
        iterations: Int,
        passkey: CharArray,
    ): Map<String, String> {
        // The salt is decoded before the try block. Malformed Base64 throws here, and in that case
        // the passkey is not zeroed.
        val salt = RsaKeypair.fromBase64(saltBase64)
        var key: ByteArray? = null
        try {
            key = MasterKey.derive(passkey, salt, iterations)
            // A wrong passkey or salt is not detected during derivation. It surfaces as a GCM tag
            // failure on the first non-blank field.
            return ciphertexts.mapValues { (_, v) ->
                if (v.isBlank()) "" else CredacEnvelope.decryptField(v, key!!)
            }
        } finally {
            key?.let { MasterKey.secureZero(it) }
            MasterKey.secureZero(passkey)
        }
    }
}
