/*
 * Tests the chat's end-to-end key through the account's settings screens and a message sent in an
 * encrypted room. Before each test the rule installs TestKeyStore, clears the in-memory key
 * session and deletes the seeded user's published keys, so every test starts with no key anywhere.
 * The first test creates a key, exports a backup file and the recovery words through the file
 * picker, wipes the local copy and recovers it. The second saves a key directly with saveChatKey
 * and sends a message. Both read what Backend holds to check the outcome.
 */
package art.abior.android

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import art.abior.android.data.e2ee.ChatKeySession
import art.abior.android.data.e2ee.ChatPrivateKeyStore
import art.abior.android.ui.settings.Mode
import art.abior.android.ui.settings.saveChatKey
import art.abior.stubs.obj
import java.io.File
import java.security.interfaces.RSAPrivateCrtKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The chat's end-to-end key: made, saved and recovered on Mi cuenta's "Cifrado E2E del chat"
 * screen, and a message of an end-to-end room stored encrypted and shown decrypted.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h800dp")
class SecurityTest {
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    @get:Rule val app = AbiorAppRule {
        TestKeyStore.install()
        ChatKeySession.clear()
        // Reading and deleting happen under the server's lock, so the list of key rows filtered
        // here cannot change before the deletes run.
        synchronized(Backend.server.lock) {
            val store = Backend.server.store
            // Only this user's key rows go; a leftover one would make publishedKey's single fail.
            store.items("chat/e2ee-keys").filter { it.get("user").asString == myUserId() }.forEach { store.delete("chat/e2ee-keys", it.get("id").asString) }
        }
    }

    /**
     * The id is looked up by the seeded email on every call rather than kept in a field.
     */
    private fun myUserId(): String = Backend.records("users").first { it.get("email").asString == SEED_EMAIL }.get("id").asString

    /** Waits for [condition], running the main looper meanwhile (the chat's view model sends from it). */
    private fun until(condition: () -> Boolean) = app.compose.waitUntil(30_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    private fun openSecurity() {
        app.openDrawer()
        app.compose.onNodeWithText("Mi cuenta").performScrollTo().performClick()
        app.waitFor("Cifrado E2E del chat").performScrollTo().performClick()
    }

    /** Taps [button], which opens the system's file picker, and answers it with [file]. */
    private fun pickFile(button: String, file: File) {
        app.waitFor(button).performScrollTo().performClick()
        // The button started an activity for result; the shadow hands back that intent, and a
        // result carrying the file's URI is delivered as if the user had picked it.
        app.compose.activityRule.scenario.onActivity {
            val picker = shadowOf(it).nextStartedActivityForResult
            shadowOf(it).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        // Lets the screen process the returned result before the next step runs.
        app.compose.waitForIdle()
    }

    /**
     * single fails when the user has no published key or more than one.
     */
    private fun publishedKey() = Backend.records("chat/e2ee-keys").single { it.get("user").asString == myUserId() }

    @Test
    fun chatKeyGeneratedSavedAndRecoveredFromItsWords() {
        openSecurity()
        app.waitFor("Crear clave del chat").performClick()
        app.waitFor("Clave del chat creada", 60_000)
        assertTrue(ChatPrivateKeyStore.hasEnvelope(context, myUserId()))
        // New temp files are empty, so the length checks below show that the app actually wrote
        // into both.
        val aciff = File.createTempFile("respaldo", ".aciff")
        val words = File.createTempFile("palabras", ".txt")
        pickFile("Guardar respaldo .aciff", aciff)
        pickFile("Guardar palabras", words)
        until { aciff.length() > 0 && words.length() > 0 }

        // With both the stored envelope and the session key gone, only the backup file and the
        // words can bring the key back.
        ChatPrivateKeyStore.clear(context, myUserId())
        ChatKeySession.clear()
        assertFalse(ChatPrivateKeyStore.hasEnvelope(context, myUserId()))
        app.compose.onNodeWithContentDescription("Atras").performClick()
        app.waitFor("Cifrado E2E del chat").performScrollTo().performClick()
        pickFile("Abrir respaldo .aciff", aciff)
        app.waitFor("Respaldo .aciff abierto.")
        app.waitFor("24 palabras").performClick()
        // The words file lists entries as "number. word"; the regex keeps each lowercase word and
        // joins them with spaces, so "1. foo" and "2. bar" give "foo bar".
        val recoveryWords = Regex("""\d+\. ([a-z]+)""").findAll(words.readText()).joinToString(" ") { it.groupValues[1] }
        app.type("24 palabras", recoveryWords)
        app.type("Nueva passphrase", "Nueva-passphrase-2026")
        app.waitFor("Recuperar").performScrollTo().performClick()
        app.waitFor("Clave recuperada", 60_000)

        // After one creation and one recovery, the published key is expected at version 2.
        assertEquals(2, publishedKey().get("key_version").asInt)
        val pem = publishedKey().get("public_key_pem").asString
        // The recovered private key and the published public key share an RSA modulus only if they
        // belong to the same key pair.
        val modulus = (ChatKeySession.getPrivateKey() as RSAPrivateCrtKey).modulus
        // The PEM's header and footer lines are dropped, the body is Base64-decoded with the MIME
        // decoder and the result is parsed as an X.509 public key.
        val published = java.security.KeyFactory.getInstance("RSA").generatePublic(java.security.spec.X509EncodedKeySpec(
            java.util.Base64.getMimeDecoder().decode(pem.lines().filter { !it.startsWith("-----") }.joinToString(""))))
        assertEquals(modulus, (published as java.security.interfaces.RSAPublicKey).modulus)
    }

    @Test
    fun messageOfAnEndToEndRoomStoredEncryptedAndShownDecrypted() {
        kotlinx.coroutines.runBlocking {
            // The key is saved straight through saveChatKey with fresh states, so it exists before
            // the room opens without going through the settings screens.
            saveChatKey("Passphrase-de-prueba-1", context, mutableStateOf(Mode.Custom), mutableStateOf(null), mutableStateOf(null),
                mutableStateOf(null), mutableStateOf(null))
        }
        val room = Backend.add("chat/rooms", obj("name" to "cifrada-demo", "users" to listOf(myUserId()), "agentes" to emptyList<String>(),
            "tipo" to "grupal", "e2ee_mode" to "e2ee")).get("id").asString
        app.waitFor("Chat").performClick()
        app.waitFor("cifrada-demo").performClick()
        app.type("Escribe un mensaje...", "Mensaje secreto")
        app.compose.onNodeWithContentDescription("Enviar").performClick()
        // Uses this class's until, which runs the main looper, because the send happens there.
        until { Backend.records("chat/messages").any { it.get("room")?.asString == room && it.get("is_encrypted")?.asBoolean == true } }
        val stored = Backend.records("chat/messages").single { it.get("room")?.asString == room && it.get("is_encrypted")?.asBoolean == true }
        // The stored record's entire JSON must not hold the plain text, while the screen below has
        // to show it decrypted.
        assertFalse(stored.toString().contains("Mensaje secreto"))
        until { app.compose.onAllNodes(hasText("Mensaje secreto")).fetchSemanticsNodes().isNotEmpty() }
    }
}
