package art.abior.android

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import art.abior.stubs.obj
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** An agente's detail, opened from the drawer's Agentes list or its link: its gafetes and its configuration. */
@RunWith(RobolectricTestRunner::class)
class AgentesTest {
    @get:Rule val app = AbiorAppRule()

    /**
     * Its id, entidad and created_by supply every agente and gafete this file creates.
     */
    private val emprendimiento = Backend.records("emprendimientos").first()

    private fun agente(alias: String) = Backend.add("desar/agentes", obj("alias" to alias, "activo" to true,
        "responsable" to emprendimiento.get("created_by").asString, "emprendimiento" to emprendimiento.get("id").asString)).get("id").asString

    /**
     * scope is used as the field name itself, so "emprendimiento" or "entidad" decides what the
     * gafete covers.
     */
    private fun gafete(agente: String, rol: String, scope: String, id: String) = Backend.add("perms/gafetes", obj("agente" to agente,
        "user" to emprendimiento.get("created_by").asString, "rol" to rol, "activo" to true, scope to id)).get("id").asString

    private fun record(coll: String, id: String) = Backend.records(coll).first { it.get("id").asString == id }

    @Test
    fun listOpensTheAgenteWhoseGafetesChangeRoleAndAreDeactivated() {
        val id = agente("Agente Ventas")
        // A member gafete on the emprendimiento and a viewer gafete on its entidad, listed as
        // "Café Lumbre · Miembro" and "Café Lumbre S.A. de C.V. · Visor".
        val enEmp = gafete(id, "member", "emprendimiento", emprendimiento.get("id").asString)
        val enEnt = gafete(id, "viewer", "entidad", emprendimiento.get("entidad").asString)
        app.openDrawer()
        app.compose.onNodeWithContentDescription("Ir a Agentes").performScrollTo().performClick()
        val row = hasText("Agente Ventas") and hasClickAction()
        // Polls on clickable rows only, because the list loads after navigation and the alias text
        // may also show where nothing can be clicked.
        app.until { app.compose.onAllNodes(row).fetchSemanticsNodes().isNotEmpty() }
        app.compose.onAllNodes(row).onFirst().performClick()
        app.waitFor("Café Lumbre · Miembro")
        app.waitFor("Café Lumbre S.A. de C.V. · Visor")
        // Index 0 is the emprendimiento gafete's Admin button, as the check on enEmp that follows
        // confirms.
        app.compose.onAllNodesWithText("Admin")[0].performClick()
        app.until { record("perms/gafetes", enEmp).get("rol").asString == "admin" }
        app.waitFor("Café Lumbre · Admin")
        // Index 1 is the second gafete's Desactivar, the entidad one, whose activo is then polled
        // to false.
        app.compose.onAllNodesWithText("Desactivar")[1].performClick()
        app.until { !record("perms/gafetes", enEnt).get("activo").asBoolean }
        app.waitFor("Visor · inactivo")
    }

    @Test
    fun configurationActivatesTheKeyDelegatesAGafeteAndGrantsAPermission() {
        val id = agente("Agente Compras")
        app.scanQr("abior://agente/$id")
        app.waitFor("Activar llave").performClick()
        app.waitFor("Eliminar llave")
        // Exactly one keypair must exist for this agente after activation.
        assertEquals(1, Backend.records("desar/agente-keypairs").count { it.get("agente").asString == id })

        app.waitFor("Nuevo gafete").performClick()
        app.waitFor("Café Lumbre")
        app.compose.onNodeWithText("Café Lumbre").performClick()
        app.compose.onNodeWithText("Guardar").performClick()
        // Gafetes made for users may lack agente or hold JSON null there, so both cases are
        // skipped before asString. single then fails if saving stored more than one.
        app.until { Backend.records("perms/gafetes").any { it.get("agente")?.takeIf { a -> !a.isJsonNull }?.asString == id } }
        val nuevo = Backend.records("perms/gafetes").single { it.get("agente")?.takeIf { a -> !a.isJsonNull }?.asString == id }
        // The new gafete defaults to member and is scoped to the emprendimiento picked in the
        // dialog.
        assertEquals("member", nuevo.get("rol").asString)
        assertEquals(emprendimiento.get("id").asString, nuevo.get("emprendimiento").asString)

        app.waitFor("Agregar permiso").performClick()
        app.compose.onNodeWithText("editar").performClick()
        app.waitFor("Tostadora T-1").performClick()
        // Polls until a permiso granular points at the new gafete, and then its "Tostadora T-1 ·
        // editar" row must show.
        app.until { Backend.records("perms/permisos-granulares").any { it.get("gafete").asString == nuevo.get("id").asString } }
        app.waitFor("Tostadora T-1 · editar")
    }
}
