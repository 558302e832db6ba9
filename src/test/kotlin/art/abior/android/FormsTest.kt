/*
 * Covers the two generic forms: a create form reached from a list's create button and an edit form
 * reached from a detail's options menu. Each test fills fields through app.type or text
 * replacement, saves, polls Backend until the stored record shows the change, and only then checks
 * that the screen shows it.
 */
package art.abior.android

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import art.abior.stubs.obj
import java.util.UUID
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The generic forms: CreateModelScreen from a list's create, ModelFormScreen from a detail's edit. */
@RunWith(RobolectricTestRunner::class)
class FormsTest {
    @get:Rule val app = AbiorAppRule()

    /**
     * A random tag keeps this test's aliases unique, so lookups by alias match only its own
     * records.
     */
    private val tag = UUID.randomUUID().toString().take(8)

    @Test
    fun entidadCreatedFromEntidadesIsListed() {
        val alias = "Taller $tag"
        app.openDrawer()
        app.compose.onNodeWithContentDescription("Ir a Entidades").performClick()
        app.compose.onNodeWithContentDescription("Nueva entidad").performClick()
        // The create form labels the alias field "Nombre *".
        app.type("Nombre *", alias)
        app.tapButton("Crear")
        // The record must be stored before the list is expected to show it.
        app.until { Backend.records("entidades").any { it.get("alias").asString == alias } }
        app.waitForShown(alias)
    }

    @Test
    fun estacionEditedFromItsDetailShowsTheChange() {
        val alias = "Barra $tag"
        // The estación is stored directly and reached through the search; "Avisos" shows that its
        // detail has opened.
        val id = Backend.add("estaciones", obj("alias" to alias)).get("id").asString
        app.openSearchHit(alias, alias)
        app.waitFor("Avisos")
        app.compose.onNodeWithContentDescription("Opciones").performClick()
        app.waitFor("Editar")
        app.compose.onNode(hasText("Editar") and hasClickAction()).performClick()
        val field = hasText("Alias *") and hasSetTextAction()
        // Waits until the form has loaded the current alias into the field, so the replacement
        // below is made on the loaded value.
        app.until { app.compose.onAllNodes(field and hasText(alias)).fetchSemanticsNodes().isNotEmpty() }
        app.compose.onNode(field).performTextReplacement("$alias norte")
        app.tapButton("Guardar")
        app.until { Backend.records("estaciones").any { it.get("id").asString == id && it.get("alias").asString == "$alias norte" } }
        app.waitFor("Avisos")
        // Excluding text fields makes sure the new alias is read from the detail itself and not
        // from the form's field.
        app.until { app.compose.onAllNodes(hasText("$alias norte") and !hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
    }
}
