/*
 * Creates a chat keypair, encrypts its private key under a passphrase-derived key and under a
 * recovery-word-derived key with separate salts, and publishes the result. The backend call comes
 * before the local envelope save, the session key and the caller's states, so a thrown failure
 * changes none of them.
 */
package art.abior.android.ui.settings

import android.content.Context
import android.util.Base64
import androidx.compose.runtime.MutableState
import art.abior.android.crypto.RsaKeypair
import art.abior.android.data.api.ApiClient
import art.abior.android.data.e2ee.AciffFile
import art.abior.android.data.e2ee.ChatKeySession
import art.abior.android.data.e2ee.ChatMasterKey
import art.abior.android.data.e2ee.ChatMessageCrypto
import art.abior.android.data.e2ee.ChatPrivateKeyStore
import art.abior.android.data.e2ee.RecoveryCode

/**
 * Generate the keypair, wrap with passphrase AND recovery code, publish to
 * backend, save envelope locally, build .aciff for download, and collect the
 * recovery code words for display.
 */
internal suspend fun saveChatKey(
    activePassphrase: String,
    context: Context,
    mode: MutableState<Mode>,
    pendingPassphraseTxt: MutableState<String?>,
    pendingAciff: MutableState<String?>,
    pendingRecoveryTxt: MutableState<String?>,
    recoveryWords: MutableState<List<String>?>,
) {
    // The same private key bytes feed both envelopes below, so either the passphrase or the
    // recovery words can recover one key.
    val keypair = RsaKeypair.generate()
    val pubDer = RsaKeypair.publicKeyToBytes(keypair.public)
    val privDer = RsaKeypair.privateKeyToBytes(keypair.private)
    val pubPem = ChatMessageCrypto.pemEncode(pubDer, "PUBLIC KEY")

    // Wrap with passphrase
    val kdfSalt = ChatMasterKey.newKdfSalt()
    val masterKey = ChatMasterKey.deriveMasterKey(activePassphrase, kdfSalt)
    val passphraseEnvelope = ChatMasterKey.wrapPrivateKey(privDer, masterKey)

    // Wrap with recovery code
    val words = RecoveryCode.generateRecoveryCode()
    val recoverySalt = ChatMasterKey.newKdfSalt()
    val recoveryKek = RecoveryCode.deriveRecoveryKek(words, recoverySalt)
    val recoveryEnvelope = RecoveryCode.wrapWithRecoveryKek(privDer, recoveryKek)

    // NO_WRAP yields single-line Base64 for JSON and request fields.
    val kdfSaltB64 = Base64.encodeToString(kdfSalt, Base64.NO_WRAP)
    val recoverySaltB64 = Base64.encodeToString(recoverySalt, Base64.NO_WRAP)

    // Only this export carries the recovery salt; the request body and local store below hold the
    // passphrase salt alone, and the 600_000 count is repeated as a literal in all three places,
    // so they must be changed together.
    val aciffJson = AciffFile.build(
        AciffFile.AciffData(
            userId = "current-user",
            keyVersion = 1,
            iterations = 600_000,
            kdfSaltB64 = kdfSaltB64,
            recoverySaltB64 = recoverySaltB64,
            passphraseEnvelopeIvB64 = passphraseEnvelope.ivB64,
            passphraseEnvelopeCiphertextB64 = passphraseEnvelope.ciphertextB64,
            recoveryEnvelopeIvB64 = recoveryEnvelope.ivB64,
            recoveryEnvelopeCiphertextB64 = recoveryEnvelope.ciphertextB64,
            publicKeyPem = pubPem,
            createdAtIso = AciffFile.nowIso(),
        )
    )

    val body = mapOf<String, Any>(
        "public_key_pem" to pubPem,
        "private_key_envelope" to passphraseEnvelope.ciphertextB64,
        "private_key_envelope_iv" to passphraseEnvelope.ivB64,
        "recovery_envelope" to recoveryEnvelope.ciphertextB64,
        "recovery_envelope_iv" to recoveryEnvelope.ivB64,
        "kdf_salt" to kdfSaltB64,
        "kdf_iterations" to 600_000,
    )

    val res = ApiClient.api.publishMyChatKey(body)
    // A non-2xx status throws before anything is stored, so a rejected key leaves no local
    // envelope, session key or pending state.
    if (!res.isSuccessful) throw RuntimeException("Backend rechazo la clave: HTTP ${res.code()}")
    // Fall back to defaults when the response omits these fields.
    val returnedUser = (res.body()?.get("user") as? String) ?: "current-user"
    // Any JSON number is accepted, so a parsed 2.0 becomes version 2 via toInt.
    val returnedKeyVersion = (res.body()?.get("key_version") as? Number)?.toInt() ?: 1
    val fingerprint = (res.body()?.get("fingerprint_sha256") as? String) ?: ""

    // Envelope and IV are decoded back to raw bytes, matching the raw salt passed alongside them.
    ChatPrivateKeyStore.saveEnvelope(
        context = context,
        userId = returnedUser,
        envelope = Base64.decode(passphraseEnvelope.ciphertextB64, Base64.NO_WRAP),
        envelopeIv = Base64.decode(passphraseEnvelope.ivB64, Base64.NO_WRAP),
        kdfSalt = kdfSalt,
        kdfIterations = 600_000,
        publicKeyPem = pubPem,
        fingerprintSha256 = fingerprint,
        keyVersion = returnedKeyVersion,
    )
    // The private key object is kept for the session under the user id the backend returned.
    ChatKeySession.set(returnedUser, keypair.private)

    // The passphrase text is offered only when the mode is Generate; otherwise it is cleared to
    // null.
    pendingPassphraseTxt.value = if (mode.value == Mode.Generate) AciffFile.buildPassphraseTxt(activePassphrase, "current-user") else null
    pendingAciff.value = aciffJson
    pendingRecoveryTxt.value = AciffFile.buildRecoveryCodeTxt(words, "current-user")
    recoveryWords.value = words
}
