/*
 * Converts the key backup record AciffData to and from a versioned JSON document, and builds two
 * plain-text sheets: one for the passphrase and one for the recovery words. parse reads the layout
 * that build writes. It checks the format tag and version, and turns empty optional strings into
 * null. No cryptography runs here: salts, IVs and ciphertexts pass through as base64 strings from
 * the caller. nowIso supplies the UTC timestamp printed on both sheets.
 */
package art.abior.android.data.e2ee

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONException
import org.json.JSONObject

/**
 * Formato .aciff.
 *
 * Es JSON con recovery envelope opcional.
 */
object AciffFile {

    /**
     * build writes this value, and parse accepts only an exact match, so a file with any other
     * version is rejected.
     */
    const val FORMAT_VERSION = 1

    /**
     * All binary values stay base64 text and are never decoded here. The recovery fields are
     * nullable because the recovery salt and envelope may be absent.
     */
    data class AciffData(
        val userId: String,
        val keyVersion: Int,
        val iterations: Int,
        val kdfSaltB64: String,
        val recoverySaltB64: String?,
        val passphraseEnvelopeIvB64: String,
        val passphraseEnvelopeCiphertextB64: String,
        val recoveryEnvelopeIvB64: String?,
        val recoveryEnvelopeCiphertextB64: String?,
        val publicKeyPem: String,
        val createdAtIso: String
    )

    /**
     * Serializa a JSON pretty-printed (indentacion de 2).
     */
    fun build(data: AciffData): String {
        val kdf = JSONObject().apply {
            put("algo", "PBKDF2-SHA256")
            put("iters", data.iterations)
            put("salt_b64", data.kdfSaltB64)
            // The recovery salt key is written only when the value is non-null. It sits inside the
            // kdf block, beside the passphrase salt.
            data.recoverySaltB64?.let { put("recovery_salt_b64", it) }
        }
        val passEnv = JSONObject().apply {
            put("iv_b64", data.passphraseEnvelopeIvB64)
            put("ciphertext_b64", data.passphraseEnvelopeCiphertextB64)
        }
        /**
         * The envelope is emitted only when both IV and ciphertext are non-null. If just one is
         * set, both are dropped from the output.
         */
        val recEnv = if (data.recoveryEnvelopeIvB64 != null &&
                         data.recoveryEnvelopeCiphertextB64 != null) {
            JSONObject().apply {
                put("iv_b64", data.recoveryEnvelopeIvB64)
                put("ciphertext_b64", data.recoveryEnvelopeCiphertextB64)
            }
        } else null

        val obj = JSONObject().apply {
            put("format", "aciff")
            put("version", FORMAT_VERSION)
            put("user_id", data.userId)
            put("key_version", data.keyVersion)
            put("kdf", kdf)
            put("passphrase_envelope", passEnv)
            if (recEnv != null) put("recovery_envelope", recEnv)
            put("public_key_pem", data.publicKeyPem)
            put("created_at", data.createdAtIso)
        }
        /**
         * The indent of 2 only affects layout. parse reads compact or indented JSON alike.
         */
        return obj.toString(2)
    }

    /**
     * Parsea el JSON de un .aciff; los campos opcionales vacios quedan en null.
     */
    @Throws(JSONException::class)
    fun parse(json: String): AciffData {
        val o = JSONObject(json)
        // A wrong tag or version throws IllegalArgumentException from require, not the declared
        // JSONException. A missing required key throws JSONException from the get calls.
        require(o.getString("format") == "aciff") { "No es un .aciff" }
        require(o.getInt("version") == FORMAT_VERSION) { "Version no soportada" }
        val kdf = o.getJSONObject("kdf")
        val passEnv = o.getJSONObject("passphrase_envelope")
        val recEnv = o.optJSONObject("recovery_envelope")
        return AciffData(
            userId = o.getString("user_id"),
            keyVersion = o.getInt("key_version"),
            iterations = kdf.getInt("iters"),
            kdfSaltB64 = kdf.getString("salt_b64"),
            recoverySaltB64 = kdf.optString("recovery_salt_b64").takeIf { it.isNotEmpty() },
            passphraseEnvelopeIvB64 = passEnv.getString("iv_b64"),
            passphraseEnvelopeCiphertextB64 = passEnv.getString("ciphertext_b64"),
            recoveryEnvelopeIvB64 = recEnv?.optString("iv_b64")?.takeIf { it.isNotEmpty() },
            recoveryEnvelopeCiphertextB64 = recEnv?.optString("ciphertext_b64")?.takeIf { it.isNotEmpty() },
            publicKeyPem = o.getString("public_key_pem"),
            createdAtIso = o.getString("created_at")
        )
    }

    /** ISO 8601 UTC con milisegundos. */
    fun nowIso(): String {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe. Locale.US
        // keeps the digits ASCII. The literal 'Z' is correct only because the next line sets UTC.
        val fmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        fmt.timeZone = TimeZone.getTimeZone("UTC")
        return fmt.format(Date())
    }

    /**
     * Texto plano para que el usuario guarde la passphrase.
     */
    fun buildPassphraseTxt(passphrase: String, userId: String): String = buildString {
        appendLine("═════════════════════════════════════════════════════════════════")
        appendLine("         Passphrase de cifrado E2E - Abior")
        appendLine("═════════════════════════════════════════════════════════════════")
        appendLine()
        appendLine("Usuario: $userId")
        // nowIso runs while the sheet is built, so this time is when the text was made, not when
        // the key was created.
        appendLine("Generada: ${nowIso()}")
        appendLine()
        appendLine("PASSPHRASE:")
        appendLine()
        appendLine("   $passphrase")
        appendLine()
        appendLine("─────────────────────────────────────────────────────────────────")
        appendLine("IMPORTANTE:")
        appendLine("- Guarda este archivo en un lugar SEGURO (Google Drive cifrado,")
        appendLine("  1Password, Bitwarden, USB en caja fuerte, etc.).")
        appendLine("- NUNCA compartas esta passphrase por chat, email o redes.")
        appendLine("- Si pierdes este archivo, puedes recuperar acceso con tu")
        appendLine("  recovery code de 24 palabras.")
        appendLine("- Si pierdes AMBOS, tus mensajes cifrados se vuelven")
        appendLine("  irrecuperables.")
        appendLine("─────────────────────────────────────────────────────────────────")
    }

    fun buildRecoveryCodeTxt(words: List<String>, userId: String): String = buildString {
        appendLine("═════════════════════════════════════════════════════════════════")
        appendLine("       Recovery Code (24 palabras) - Abior Chat E2E")
        appendLine("═════════════════════════════════════════════════════════════════")
        appendLine()
        appendLine("Usuario: $userId")
        appendLine("Generado: ${nowIso()}")
        appendLine()
        appendLine("PALABRAS DE RECUPERACION (en orden):")
        appendLine()
        // Words are grouped four per line and numbered i*4+j+1. For example, the second word of
        // the third chunk (i=2, j=1) is number 10. %2d pads 1–9 to width two so columns align. The
        // list length is not checked; 24 words give six lines.
        words.chunked(4).forEachIndexed { i, chunk ->
            val line = chunk.mapIndexed { j, w -> "%2d. %s".format(i * 4 + j + 1, w) }
                .joinToString("   ")
            appendLine(line)
        }
        appendLine()
        appendLine("─────────────────────────────────────────────────────────────────")
        appendLine("IMPORTANTE:")
        appendLine("- Estas 24 palabras te permiten recuperar tu chat E2E si")
        appendLine("  olvidas tu passphrase.")
        appendLine("- Guardalas en un lugar SEGURO y diferente al .aciff y al")
        appendLine("  archivo de passphrase (idealmente 2 ubicaciones distintas).")
        appendLine("- NUNCA las compartas por chat, email o redes.")
        appendLine("- Imprime una copia y guardala en caja fuerte si lo deseas.")
        appendLine("─────────────────────────────────────────────────────────────────")
    }
}
