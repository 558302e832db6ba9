/*
 * Seeds a plain group room whose only user is the seed user, and enters it from the Chat tab. It
 * sends a message through the composer, waits for the stored message record, and then expects the
 * text in the room.
 */
package art.abior.android

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import art.abior.stubs.obj
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Conversations tab opens a room; a message sent there goes through the room's socket and comes back. */
@RunWith(RobolectricTestRunner::class)
class ChatTest {
    @get:Rule val app = AbiorAppRule()

    @Test
    fun messageSentInARoomIsStoredAndShown() {
        val me = Backend.records("users").first { it.get("email").asString == SEED_EMAIL }.get("id").asString
        // e2ee_mode "plain" and an empty agentes list describe a room with no agentes.
        val room = Backend.add("chat/rooms", obj("name" to "equipo-demo", "users" to listOf(me), "agentes" to emptyList<String>(), "tipo" to "grupal", "e2ee_mode" to "plain")).get("id").asString
        app.waitFor("Chat").performClick()
        app.waitFor("equipo-demo").performClick()
        app.waitFor("se conectó") // the room's socket is open: a message sent before that is dropped
        app.type("Escribe un mensaje...", "Hola equipo")
        app.compose.onNodeWithContentDescription("Enviar").performClick()
        // 10_000 ms gives the send time to cross the socket and reach the store, far longer than
        // waitUntil's default timeout.
        app.compose.waitUntil(10_000) {
            Backend.records("chat/messages").any { it.get("room")?.asString == room && it.get("content").asString == "Hola equipo" }
        }
        app.waitFor("Hola equipo")
    }
}
