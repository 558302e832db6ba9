/*
 * Each test seeds records in Backend and drives the app through its screens by text and content
 * description. It then polls Backend until the expected record appears. scanNew puts a fresh plan
 * or emprendimiento on screen by scanning its link and waiting for its alias. addOnNewPlan builds
 * on it to open one of the plan's three section dialogs, and confirm and created finish the
 * creation and wait for the stored record.
 */
package art.abior.android

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import art.abior.stubs.obj
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The shared sections of a plan (recurrence, triggers, conditions) and of an emprendimiento
 * (members and invitations, its tabs), each opened by scanning its link. Their dialogs hold text
 * fields, so these run on a 320dp-wide screen (see DetailToolsTest).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h800dp")
class SectionsTest {
    @get:Rule val app = AbiorAppRule()

    /** Stores a record in [coll] and scans the link of its [type]; returns its id. */
    private fun scanNew(coll: String, type: String): String {
        // The alias carries the type, so the wait below recognises this record's own screen; the
        // id is read back from the stored record, not chosen here.
        val id = Backend.add(coll, obj("alias" to "Nuevo $type")).get("id").asString
        app.scanQr("abior://$type/$id")
        app.waitFor("Nuevo $type")
        return id
    }

    /** Opens a new plan and taps the add button of its [index]th shared section (recurrence, triggers, conditions). */
    private fun addOnNewPlan(index: Int): String {
        val id = scanNew("desar/planes", "plan")
        // The three sections close the plan's Resumen, after the criterios' own "Agregar"; each shows once loaded.
        app.waitFor("Condicionantes").performScrollTo()
        val adds = app.compose.onAllNodesWithContentDescription("Agregar")
        // Clicking only once exactly four "Agregar" buttons exist (the criterios' one plus one per
        // section) keeps the index arithmetic below valid, since buttons still loading would shift
        // it.
        app.until { adds.fetchSemanticsNodes().size == 4 }
        // The last three buttons are the sections in order; with four nodes, index 0 picks node 1
        // (4 - 3 + 0), index 1 node 2 and index 2 node 3.
        adds[adds.fetchSemanticsNodes().size - 3 + index].performScrollTo().performClick()
        return id
    }

    /** Taps the open dialog's "Crear" (the bottom bar has a "Crear" tab too). */
    private fun confirm() = app.compose.onAllNodesWithText("Crear").onLast().performClick()

    /**
     * Passes once any record of coll points back to the plan through object_id, so a dialog that
     * never saves fails by timeout rather than by an assertion.
     */
    private fun created(coll: String, id: String) =
        app.until { Backend.records(coll).any { it.get("object_id")?.asString == id } }

    @Test
    fun recurrenciaIsProgrammedForThePlan() {
        val id = addOnNewPlan(0)
        app.type("2026-07-01", "2027-01-04")
        confirm()
        created("utils/recurrencias", id)
        val saved = Backend.records("utils/recurrencias").single { it.get("object_id")?.asString == id }
        // The dialog is confirmed without touching the frequency, so the stored "semanal" is the
        // value it was created with.
        assertEquals("semanal", saved.get("frecuencia").asString)
    }

    @Test
    fun detonanteIsCreatedOnThePlan() {
        val id = addOnNewPlan(1)
        // Detonantes and condicionantes are both created by filling the dialog's ID field with
        // another plan's reference.
        app.type("ID", "otro-plan")
        confirm()
        created("desar/detonantes", id)
    }

    @Test
    fun condicionanteIsCreatedOnThePlan() {
        val id = addOnNewPlan(2)
        app.type("ID", "otro-plan")
        confirm()
        created("desar/condicionantes", id)
    }

    @Test
    fun inviteByEmailToTheEmprendimiento() {
        val id = scanNew("emprendimientos", "emprendimiento")
        // Several nodes may carry the "Invitar" description; the first one is the one tapped.
        app.compose.onAllNodesWithContentDescription("Invitar")[0].performClick()
        app.waitFor("Invitar colaborador")
        app.compose.onNode(hasSetTextAction()).performTextInput("nueva@abior.test")
        app.waitFor("Enviar invitacion por email").performClick()
        // Matching both the emprendimiento and the typed address keeps an invitation for any other
        // record from satisfying the wait.
        app.until { Backend.records("perms/invitaciones").any { it.get("emprendimiento")?.asString == id && it.get("email").asString == "nueva@abior.test" } }
    }

    @Test
    fun tabsOfTheEmprendimientoAreSaved() {
        val id = scanNew("emprendimientos", "emprendimiento")
        app.waitFor("Configurar tabs").performClick()
        app.waitFor("Selecciona las tabs")
        // The text can appear on more than one node, so the last match is tapped; that turns the
        // tab off, which the asserts below confirm.
        app.compose.onAllNodesWithText("Contabilidad").onLast().performClick()
        app.compose.onNodeWithText("Guardar").performClick()
        app.until { Backend.records("perms/configuracion-tabs").any { it.get("object_id").asString == id } }
        // last takes the newest saved configuration for this emprendimiento in case more than one
        // exists.
        val tabs = Backend.records("perms/configuracion-tabs").last { it.get("object_id").asString == id }.getAsJsonArray("tabs_visibles")
        assertEquals(false, tabs.any { it.asString == "contabilidad" })
        // A tab left untouched stays in tabs_visibles, so only the tapped one is removed.
        assertEquals(true, tabs.any { it.asString == "compras" })
    }
}
