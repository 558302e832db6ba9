/*
 * Keeps one encrypted key envelope per user in an encrypted preferences file, along with its IV,
 * KDF salt, iteration count, public key PEM, fingerprint and key version. Every field is stored
 * under a key prefixed with the user id. Byte arrays are Base64-encoded without line wraps when
 * saved and decoded when loaded. saveEnvelope writes all seven fields in one edit, loadEnvelope
 * rebuilds them into a StoredEnvelope, and clear removes the same seven keys.
 */
package art.abior.android.data.e2ee

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

object ChatPrivateKeyStore {
    private const val PREF_FILE = "abior_chat_e2ee_keys"

    /**
     * Builds a new master key handle and preferences instance on every call, with key names
     * encrypted by AES-256-SIV and values by AES-256-GCM.
     */
    private fun prefs(context: Context): android.content.SharedPreferences {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()

        return EncryptedSharedPreferences.create(
            context,
            PREF_FILE,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    fun saveEnvelope(
        context: Context,
        userId: String,
        envelope: ByteArray,
        envelopeIv: ByteArray,
        kdfSalt: ByteArray,
        kdfIterations: Int,
        publicKeyPem: String,
        fingerprintSha256: String,
        keyVersion: Int
    ) {
        prefs(context).edit().apply {
            putString("$userId:envelope_b64", Base64.encodeToString(envelope, Base64.NO_WRAP))
            putString("$userId:envelope_iv_b64", Base64.encodeToString(envelopeIv, Base64.NO_WRAP))
            putString("$userId:kdf_salt_b64", Base64.encodeToString(kdfSalt, Base64.NO_WRAP))
            putInt("$userId:kdf_iterations", kdfIterations)
            putString("$userId:public_key_pem", publicKeyPem)
            putString("$userId:fingerprint_sha256", fingerprintSha256)
            putInt("$userId:key_version", keyVersion)
            // apply() writes to disk in the background, so a failed write is not reported to the
            // caller.
            apply()
        }
    }

    fun loadEnvelope(context: Context, userId: String): StoredEnvelope? {
        val prefs = prefs(context)
        // A missing envelope, IV or salt returns null, while the other four fields fall back to
        // defaults; for example, an absent iteration count reads as 600000 and an absent key
        // version as 1.
        val envelope = prefs.getString("$userId:envelope_b64", null) ?: return null
        val envelopeIv = prefs.getString("$userId:envelope_iv_b64", null) ?: return null
        val kdfSalt = prefs.getString("$userId:kdf_salt_b64", null) ?: return null

        return StoredEnvelope(
            envelope = Base64.decode(envelope, Base64.NO_WRAP),
            envelopeIv = Base64.decode(envelopeIv, Base64.NO_WRAP),
            kdfSalt = Base64.decode(kdfSalt, Base64.NO_WRAP),
            kdfIterations = prefs.getInt("$userId:kdf_iterations", 600000),
            publicKeyPem = prefs.getString("$userId:public_key_pem", "").orEmpty(),
            fingerprintSha256 = prefs.getString("$userId:fingerprint_sha256", "").orEmpty(),
            keyVersion = prefs.getInt("$userId:key_version", 1)
        )
    }

    /**
     * Checks only the envelope key, so this can be true while loadEnvelope still returns null
     * because the IV or salt is absent.
     */
    fun hasEnvelope(context: Context, userId: String): Boolean {
        return prefs(context).contains("$userId:envelope_b64")
    }

    /**
     * Removes the same seven keys that saveEnvelope writes, so any field added there needs
     * removing here too.
     */
    fun clear(context: Context, userId: String) {
        prefs(context).edit().apply {
            remove("$userId:envelope_b64")
            remove("$userId:envelope_iv_b64")
            remove("$userId:kdf_salt_b64")
            remove("$userId:kdf_iterations")
            remove("$userId:public_key_pem")
            remove("$userId:fingerprint_sha256")
            remove("$userId:key_version")
            apply()
        }
    }

    /**
     * As a data class with ByteArray fields, its generated equals and hashCode compare the arrays
     * by reference, not by content.
     */
    data class StoredEnvelope(
        val envelope: ByteArray,
        val envelopeIv: ByteArray,
        val kdfSalt: ByteArray,
        val kdfIterations: Int,
        val publicKeyPem: String,
        val fingerprintSha256: String,
        val keyVersion: Int
    )
}
