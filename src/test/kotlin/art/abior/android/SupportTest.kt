/*
 * Drives the drawer's support sections while the seeded user is made staff and superuser.
 * openSection opens the drawer and picks a section by its title. tap clicks the first clickable
 * node whose text contains the given words. The rule's setup and noLongerStaff set the same two
 * flags under the server's lock, one turning them on and the other off, so tests after these see
 * the user without them.
 */
package art.abior.android

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import art.abior.stubs.obj
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The drawer's Gafetes, Soporte (tickets and the user manual) and Staff sections. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h800dp")
class SupportTest {
    /** The seeded user is staff and superuser here, so the drawer shows Staff; [noLongerStaff] undoes it. */
    @get:Rule val app = AbiorAppRule {
        synchronized(Backend.server.lock) { me().addProperty("is_staff", true); me().addProperty("is_superuser", true) }
    }

    private fun me() = Backend.records("users").first { it.get("email").asString == SEED_EMAIL }

    private fun openSection(name: String) {
        app.openDrawer()
        app.waitFor(name)
        // The entry may sit below the drawer's visible part, so it is scrolled into view before
        // the click.
        app.compose.onNodeWithText(name).performScrollTo().performClick()
    }

    private fun tap(text: String) =
        app.compose.onAllNodes(hasText(text, substring = true) and hasClickAction()).onFirst().performClick()

    @After fun noLongerStaff() {
        synchronized(Backend.server.lock) { me().addProperty("is_staff", false); me().addProperty("is_superuser", false) }
    }

    @Test
    fun gafetesListsTheUsersGafetes() {
        openSection("Gafetes")
        app.waitFor(" gafetes")
        app.waitFor("Café Lumbre")
    }

    @Test
    fun aTicketIsSentAndListed() {
        openSection("Soporte")
        app.waitFor("Mis tickets")
        tap("Crear ticket de soporte")
        // Each field is found by its label text together with a set-text action, so text goes into
        // the editable node.
        app.compose.onNode(hasText("Asunto del problema") and hasSetTextAction()).performTextInput("No carga el calendario")
        app.compose.onNode(hasText("Describe el problema o pregunta") and hasSetTextAction()).performTextInput("Se queda en blanco")
        tap("Enviar")
        // The subject is searched for anywhere in the ticket's JSON, without depending on which
        // field holds it.
        app.until { Backend.records("soporte/tickets").any { it.toString().contains("No carga el calendario") } }
        app.waitFor("No carga el calendario")
    }

    @Test
    fun theUserManualOpensItsSheets() {
        // The manual is stored under a fixed id, and the chapter and the sheet point to it through
        // manual and capitulo.
        val manual = Backend.add("artefa/manuales", obj("id" to "9bf16b11-35d0-49eb-95d1-d24aacee7e4c", "alias" to "Manual de Abior",
            "desc_breve" to "Todo lo que hace la app"))
        val capitulo = Backend.add("artefa/capitulos", obj("manual" to manual.get("id").asString, "alias" to "Primeros pasos", "orden" to 1))
        Backend.add("artefa/hojas", obj("capitulo" to capitulo.get("id").asString, "alias" to "Crear una tarea",
            "desc_breve" to "Desde la pestaña Crear", "contenido" to "Toca el chip Tarea y escribe su título."))
        openSection("Soporte")
        tap("Manual de usuario")
        app.waitFor("Primeros pasos")
        tap("Crear una tarea")
        app.waitFor("Toca el chip Tarea")
    }

    @Test
    fun staffListsActiveStaffUsersAndOneIsRemoved() {
        // The id is kept as a JSON element; the == below compares JSON values.
        val rita = Backend.add("users", obj("email" to "rita@abior.test", "nombre" to "Rita", "is_staff" to true)).get("id")
        openSection("Staff")
        app.waitFor("Superuser")
        // The Staff list is expected to show no inactive users.
        app.waitForGone("Inactivo")
        app.tap("Quitar staff", hasContentDescription("Quitar staff") and hasClickAction())
        // Passes once the other staff user's is_staff reads false.
        app.until { Backend.records("users").single { it.get("id") == rita }.get("is_staff").asBoolean.not() }
    }
}
