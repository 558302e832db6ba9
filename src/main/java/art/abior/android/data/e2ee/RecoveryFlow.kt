/*
 * Recovers a user's chat private key from a parsed .aciff backup, using either its passphrase or
 * its 24 recovery words, and hands the key to the session. run checks the input, derives a
 * key-encryption key, unwraps the DER private key and parses it. It then compares the backup's
 * public-key fingerprint with the server's and stops only when the two clearly differ. If a new
 * passphrase is given, it rewraps the key, has the server rotate the envelope and saves the new
 * envelope locally; otherwise it may save the backup's own envelope. Finally the key goes to
 * ChatKeySession and the raw DER bytes are zeroed.
 */
package art.abior.android.data.e2ee

import android.content.Context
import android.util.Base64
import art.abior.android.crypto.RsaKeypair
import art.abior.android.data.api.ApiClient

/** Une el flujo de desbloqueo (passphrase o 24 palabras) + validacion
 * cross-check contra la chat key del servidor + rotacion opcional del
 * envelope con nueva passphrase + entrega de la priv al ChatKeySession. */
object RecoveryFlow {

    /**
     * Picks which secret unlocks the backup and which envelope in the .aciff is opened.
     */
    enum class Mode { PASSPHRASE, RECOVERY_WORDS }

    /**
     * Only the field that matches mode is read for unlocking; newPassphrase triggers rotation when
     * it is not blank.
     */
    data class Input(
        val aciff: AciffFile.AciffData,
        val mode: Mode,
        val passphrase: String? = null,
        val recoveryWordsText: String? = null,
        val newPassphrase: String? = null,
    )

    /**
     * rotated is true only when the server accepted a new envelope; keyVersion then comes from the
     * server reply if it has one.
     */
    data class Result(
        val userId: String,
        val fingerprintSha256: String,
        val keyVersion: Int,
        val rotated: Boolean,
    )

    /**
     * Every failure is raised as an Exception whose message is shown to the user.
     */
    suspend fun run(context: Context, input: Input): Result {
        val aciff = input.aciff

        // 1. Validar inputs segun modo.
        if (input.mode == Mode.PASSPHRASE) {
            require(!input.passphrase.isNullOrBlank()) { "Ingresa tu passphrase para desbloquear." }
        } else {
            // Words mode checks the phrase here, before any key derivation runs.
            val phrase = RecoveryCode.parseRecoveryCode(input.recoveryWordsText.orEmpty())
            require(RecoveryCode.isValidRecoveryCode(phrase)) {
                "Las 24 palabras no son validas (revisa la escritura)."
            }
        }
        /**
         * A new passphrase is required in words mode and optional in passphrase mode. For example,
         * a passphrase-mode call with newPassphrase "abc" fails, a blank one skips this check, and
         * words mode with no new passphrase fails because "" has length 0.
         */
        if (input.newPassphrase.isNullOrBlank().not() || input.mode == Mode.RECOVERY_WORDS) {
            val newPass = input.newPassphrase.orEmpty()
            require(newPass.length >= 12) { "La nueva passphrase debe tener al menos 12 caracteres." }
        }

        // 2. Desempaquetar la priv key segun modo.
        var privDer: ByteArray
        if (input.mode == Mode.PASSPHRASE) {
            val salt = Base64.decode(aciff.kdfSaltB64, Base64.NO_WRAP)
            // Key derivation sits outside the try, so a bad salt or iteration count keeps its own
            // error instead of being reported as a wrong passphrase.
            val masterKey = ChatMasterKey.deriveMasterKey(
                input.passphrase!!, salt, aciff.iterations,
            )
            try {
                privDer = ChatMasterKey.unwrapPrivateKey(
                    ChatMasterKey.PassphraseEnvelope(
                        aciff.passphraseEnvelopeCiphertextB64,
                        aciff.passphraseEnvelopeIvB64,
                    ),
                    masterKey,
                )
            } catch (e: Exception) {
                // Any unwrap failure, such as an authentication mismatch, is reported as a wrong
                // passphrase and the original cause is dropped.
                throw Exception("Passphrase incorrecta — no se pudo descifrar el envelope.")
            }
        } else {
            // recovery words
            val recSaltB64 = aciff.recoverySaltB64
                ?: throw Exception("El archivo .aciff no contiene recovery envelope. Usa passphrase.")
            // Salt, IV and ciphertext are all optional in the file, so each one is checked
            // separately before decoding.
            val recIvB64 = aciff.recoveryEnvelopeIvB64
                ?: throw Exception("Recovery envelope ausente en .aciff.")
            val recCtB64 = aciff.recoveryEnvelopeCiphertextB64
                ?: throw Exception("Recovery envelope ausente en .aciff.")
            val recSalt = Base64.decode(recSaltB64, Base64.NO_WRAP)
            val phrase = RecoveryCode.parseRecoveryCode(input.recoveryWordsText!!)
            val recoveryKek = RecoveryCode.deriveRecoveryKek(phrase, recSalt)
            try {
                privDer = RecoveryCode.unwrapWithRecoveryKek(
                    RecoveryCode.RecoveryEnvelope(recCtB64, recIvB64),
                    recoveryKek,
                )
            } catch (e: Exception) {
                throw Exception("Las 24 palabras no coinciden con el envelope.")
            }
        }

        // 3. Validar estructura de la priv key.
        val priv = try {
            // A successful unwrap only shows the ciphertext was authentic; this parse confirms the
            // bytes form a usable RSA private key.
            RsaKeypair.privateKeyFromBytes(privDer)
        } catch (e: Exception) {
            throw Exception("El envelope se desempaqueto pero la priv key esta corrupta.")
        }
        /**
         * The fingerprint is taken from the backup's public key PEM, not computed from the
         * unwrapped private key.
         */
        val aciffFingerprint = ChatMessageCrypto.fingerprintSha256(aciff.publicKeyPem)

        // 4. Cross-check con el servidor (best-effort).
        try {
            // Network errors, HTTP failures and a missing fingerprint are all tolerated, so
            // recovery also works offline.
            val resp = ApiClient.api.getMyChatKey()
            if (resp.isSuccessful) {
                val serverFp = resp.body()?.get("fingerprint_sha256") as? String
                if (serverFp != null && serverFp != aciffFingerprint) {
                    // The catch below tells this case apart only by the "NO corresponde"
                    // substring, so changing this text would turn a mismatch into a silently
                    // ignored error.
                    throw Exception("Este .aciff NO corresponde a tu cuenta actual (huella diferente).")
                }
            }
        } catch (e: Exception) {
            // Si fue mismatch de identidad, propaga. Los demas errores quedan no-fatales.
            if (e.message?.contains("NO corresponde") == true) throw e
        }

        // 5. Rotar envelope con nueva passphrase si fue pedida.
        var resultKeyVersion = aciff.keyVersion
        var rotated = false
        if (!input.newPassphrase.isNullOrBlank()) {
            // A fresh salt is drawn, so the new envelope never reuses the backup's salt; the
            // iteration count is carried over.
            val newSalt = ChatMasterKey.newKdfSalt()
            val newMaster = ChatMasterKey.deriveMasterKey(input.newPassphrase, newSalt, aciff.iterations)
            val wrapped = ChatMasterKey.wrapPrivateKey(privDer, newMaster)
            val body = mapOf(
                "private_key_envelope" to wrapped.ciphertextB64,
                "private_key_envelope_iv" to wrapped.ivB64,
                "kdf_salt" to Base64.encodeToString(newSalt, Base64.NO_WRAP),
                "kdf_iterations" to aciff.iterations,
            )
            // The rotation must succeed before anything is saved locally, so the device never
            // holds an envelope the server rejected.
            val resp = ApiClient.api.rotateMyChatKey(body)
            if (!resp.isSuccessful) {
                throw Exception("El servidor rechazo la rotacion de envelope (HTTP ${resp.code()}).")
            }
            val newBody = resp.body().orEmpty()
            // If the reply has no numeric key_version, the backup's version is kept.
            resultKeyVersion = (newBody["key_version"] as? Number)?.toInt() ?: resultKeyVersion
            rotated = true

            // Guardar el nuevo envelope local con el salt nuevo.
            ChatPrivateKeyStore.saveEnvelope(
                context = context,
                userId = aciff.userId,
                envelope = Base64.decode(wrapped.ciphertextB64, Base64.NO_WRAP),
                envelopeIv = Base64.decode(wrapped.ivB64, Base64.NO_WRAP),
                kdfSalt = newSalt,
                kdfIterations = aciff.iterations,
                publicKeyPem = aciff.publicKeyPem,
                fingerprintSha256 = aciffFingerprint,
                keyVersion = resultKeyVersion,
            )
        } else {
            // Sin rotacion: en modo passphrase se guarda el envelope del .aciff
            // si la cuenta aun no tiene uno local.
            if (input.mode == Mode.PASSPHRASE && !ChatPrivateKeyStore.hasEnvelope(context, aciff.userId)) {
                // Only passphrase mode reaches this branch, because words mode always requires a
                // new passphrase and therefore always rotates. An existing local envelope is never
                // overwritten here.
                ChatPrivateKeyStore.saveEnvelope(
                    context = context,
                    userId = aciff.userId,
                    envelope = Base64.decode(aciff.passphraseEnvelopeCiphertextB64, Base64.NO_WRAP),
                    envelopeIv = Base64.decode(aciff.passphraseEnvelopeIvB64, Base64.NO_WRAP),
                    kdfSalt = Base64.decode(aciff.kdfSaltB64, Base64.NO_WRAP),
                    kdfIterations = aciff.iterations,
                    publicKeyPem = aciff.publicKeyPem,
                    fingerprintSha256 = aciffFingerprint,
                    keyVersion = aciff.keyVersion,
                )
            }
        }

        // 6. Cachear en sesion y limpiar los bytes de la priv.
        ChatKeySession.set(aciff.userId, priv)
        /**
         * The raw DER buffer is wiped only after both the rotation and the session cache have used
         * it.
         */
        privDer.fill(0)
        return Result(aciff.userId, aciffFingerprint, resultKeyVersion, rotated)
    }
}
