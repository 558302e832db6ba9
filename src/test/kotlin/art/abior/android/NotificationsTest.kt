/*
 * Seeds notifications and invitations for the signed-in seeded user in the Backend, then opens the
 * inbox from the top bar's bell. It checks that a tap, the mark-all button, a swipe and the
 * invitation buttons each change those records. notify writes utils/notificaciones and leida reads
 * them back. Each test polls the Backend with app.until until the expected change lands.
 */
package art.abior.android

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import art.abior.stubs.obj
import com.google.gson.JsonObject
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The notification inbox, opened from the top bar's bell: notifications and pending invitations. */
@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    @get:Rule val app = AbiorAppRule()

    /**
     * Looked up by SEED_EMAIL on every access, so the notifications are addressed to the user the
     * rule signed in.
     */
    private val me get() = Backend.records("users").first { it.get("email").asString == SEED_EMAIL }.get("id").asString

    private fun notify(text: String, vararg fields: Pair<String, Any?>): JsonObject =
        Backend.add("utils/notificaciones", obj("usuario" to me, "descripcion" to text, "leida" to false, *fields))

    /**
     * Ids are compared as JSON elements. first throws if the notification no longer exists.
     */
    private fun leida(n: JsonObject) = Backend.records("utils/notificaciones").first { it.get("id") == n.get("id") }.get("leida").asBoolean

    private fun openInbox() {
        // Waiting for Favoritos ensures the main screen is up. onFirst is used because more than
        // one node may carry the "Notificaciones" description.
        app.waitFor("Favoritos")
        app.compose.onAllNodesWithContentDescription("Notificaciones").onFirst().performClick()
    }

    /**
     * Matches a clickable node whose text contains the given text, since the row may show more
     * than the description.
     */
    private fun tap(text: String) = app.compose.onNode(hasText(text, substring = true) and hasClickAction()).performClick()

    @Test
    fun aTapMarksOneReadAndMarkAllTheRest() {
        val first = notify("Llegó la factura de gas")
        val second = notify("Se aprobó el presupuesto")
        openInbox()
        app.waitFor("Llegó la factura de gas")
        tap("Llegó la factura de gas")
        // The tap marks only the first notification; the second stays unread until "Marcar todas
        // como leidas".
        app.until { leida(first) }
        app.compose.onNodeWithContentDescription("Marcar todas como leidas").performClick()
        app.until { leida(second) }
    }

    @Test
    fun aSwipeDeletesTheNotification() {
        val n = notify("Aviso para descartar")
        openInbox()
        app.waitFor("Aviso para descartar")
        // Swiping left on the clickable row deletes the record from the Backend.
        app.compose.onNode(hasText("Aviso para descartar", substring = true) and hasClickAction()).performTouchInput { swipeLeft() }
        app.until { Backend.records("utils/notificaciones").none { it.get("id") == n.get("id") } }
    }

    @Test
    fun invitationsAreAcceptedAndRejected() {
        val emp = Backend.records("emprendimientos").first { it.get("alias").asString == "Café Lumbre" }.get("id").asString
        fun invite(rol: String) = Backend.add("perms/invitaciones", obj("email" to SEED_EMAIL, "estado" to "pendiente", "rol" to rol, "emprendimiento" to emp))
        fun estado(i: JsonObject) = Backend.records("perms/invitaciones").first { it.get("id") == i.get("id") }.get("estado").asString
        // The inbox lists them in the order they came: the first row is the first invitation.
        val accepted = invite("socio")
        val rejected = invite("lector")
        openInbox()
        // Waiting for the second invitation's role text ensures both rows are listed before any
        // button is pressed.
        app.waitFor("como Lector")
        app.compose.onAllNodes(hasText("Aceptar") and hasClickAction()).onFirst().performClick()
        app.until { estado(accepted) == "aceptada" }
        // The test relies on the accepted invitation losing its buttons, so the first remaining
        // Rechazar belongs to the lector invitation.
        app.compose.onAllNodes(hasText("Rechazar") and hasClickAction()).onFirst().performClick()
        app.until { estado(rejected) == "rechazada" }
    }

    @Test
    fun aCredacAccessRequestNotificationOpensItsDialog() {
        val request = Backend.add("desar/credac-access-requests", obj("status" to "pending", "requester" to me, "credac" to "credac-de-la-bodega"))
        // The notification points to the request through object_id and content_type_str. Its tap
        // is expected to open the access-request dialog, not just mark it read.
        notify("Piden acceso a tu credac", "tipo_evento" to "credac_access_request", "object_id" to request.get("id").asString,
            "content_type_str" to "desar.credacaccessrequest")
        openInbox()
        app.waitFor("Piden acceso a tu credac")
        tap("Piden acceso a tu credac")
        app.waitFor("pide acceso al Credac")
    }
}
