/*
 * Checks that the side drawer reaches its sections: the entidades list with roles taken from
 * gafetes, the account screen and its profile editor, and rows in the Emprendimientos, Artefactos
 * and Grupos lists. Each test opens the drawer through the rule, goes to a section by its "Ir a"
 * arrow or by its name, and waits for text from the destination screen; openRow bundles that path
 * for list rows. Records needed beyond the seeded ones are added to Backend first.
 */
package art.abior.android

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasSetTextAction
import org.junit.Assert.assertEquals
import org.robolectric.shadows.ShadowToast
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import art.abior.stubs.obj
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The side drawer, opened from the top bar's logo, leads to its sections' screens. */
@RunWith(RobolectricTestRunner::class)
class DrawerTest {
    @get:Rule val app = AbiorAppRule()

    @Test
    fun entidadesListsTheSeededEntidadAndMyRoleInAnother() {
        val me = Backend.records("users").first { it.get("email").asString == SEED_EMAIL }.get("id").asString
        // A second user, Olga, owns the new entidad's emprendimiento and the seeded user is admin
        // on it, so the list should show that entidad along with the seeded user's role.
        val olga = Backend.add("users", obj("email" to "olga@abior.test", "nombre" to "Olga")).get("id").asString
        val ent = Backend.add("entidades", obj("alias" to "Huerto de Olga")).get("id").asString
        val emp = Backend.add("emprendimientos", obj("alias" to "Huerto", "entidad" to ent)).get("id").asString
        listOf(olga to "owner", me to "admin").forEach { (user, rol) ->
            Backend.add("perms/gafetes", obj("user" to user, "rol" to rol, "activo" to true, "emprendimiento" to emp, "entidad" to ent))
        }
        app.openDrawer()
        app.compose.onNodeWithContentDescription("Ir a Entidades").performClick()
        // Café Lumbre S.A. de C.V. is the seeded entidad; Huerto de Olga and the role label Admin
        // must appear as well.
        app.waitFor("Café Lumbre S.A. de C.V.")
        app.compose.onNodeWithContentDescription("Nueva entidad").assertExists()
        app.waitFor("Huerto de Olga")
        app.waitFor("Admin")
    }

    @Test
    fun miCuentaShowsTheProfile() {
        app.openDrawer()
        // Mi cuenta is scrolled into view before the click, since the drawer list may not show it
        // at once.
        app.compose.onNodeWithText("Mi cuenta").performScrollTo().performClick()
        app.waitFor("Cambiar contraseña")
        // The account screen scrolls; the drawer's header, which shows the email too, does not.
        val email = hasText(SEED_EMAIL) and hasAnyAncestor(hasScrollAction())
        app.compose.waitUntil(10_000) { app.compose.onAllNodes(email).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun editProfileFromMiCuentaSavesTheProfile() {
        app.openDrawer()
        app.compose.onNodeWithText("Mi cuenta").performScrollTo().performClick()
        app.waitFor("Editar perfil").performClick()
        app.waitFor("Locación")
        // The seeded email showing in an editable field means the profile has been loaded into the
        // form; Locación is changed only after that.
        app.compose.waitUntil(10_000) { app.compose.onAllNodes(hasText(SEED_EMAIL) and hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        app.compose.onNode(hasText("Locación") and hasSetTextAction()).performTextReplacement("Oaxaca")
        app.compose.onNodeWithText("Guardar").performClick()
        app.compose.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == "Perfil actualizado" }
        val me = Backend.records("users").first { it.get("email").asString == SEED_EMAIL }
        // The saved value is read from the user's nested profile object, not from a top-level
        // field.
        assertEquals("Oaxaca", me.getAsJsonObject("profile").get("locacion").asString)
    }

    /** Opens the drawer's section [section], then its row [row]. */
    private fun openRow(section: String, row: String) {
        app.openDrawer()
        // Sections that expand go to their screen by their arrow; the others by their name.
        val arrow = app.compose.onAllNodesWithContentDescription("Ir a $section")
        if (arrow.fetchSemanticsNodes().isNotEmpty()) arrow.onFirst().performClick()
        else app.compose.onNodeWithText(section).performScrollTo().performClick()
        val hit = hasText(row) and hasClickAction()
        // Waits up to 10 seconds for a clickable node with the row text, then clicks the first, so
        // text without a click action is never chosen.
        app.compose.waitUntil(10_000) { app.compose.onAllNodes(hit).fetchSemanticsNodes().isNotEmpty() }
        app.compose.onAllNodes(hit).onFirst().performClick()
    }

    @Test
    fun emprendimientosListOpensTheSeededEmprendimiento() {
        openRow("Emprendimientos", "Café Lumbre")
        // Each row test passes once a label from the opened detail appears: Configurar tabs here,
        // Directrices for an artefacto, Privacidad del Grupo for a grupo.
        app.waitFor("Configurar tabs")
    }

    @Test
    fun artefactosListOpensTheSeededArtefacto() {
        openRow("Artefactos", "Tostadora T-1")
        app.waitFor("Directrices")
    }

    @Test
    fun gruposListOpensAGrupo() {
        // Grupos has no seeded row, so one is created before the list is opened.
        Backend.add("grupos", obj("alias" to "Vecinos del barrio"))
        openRow("Grupos", "Vecinos del barrio")
        app.waitFor("Privacidad del Grupo")
    }
}
