/*
 * Tests the Create tab the app opens on. One test saves a nota and checks that "desar/notas"
 * stores the title as alias and the body as contenido, and that the form clears afterwards. The
 * other checks that a half-typed title is still shown after switching to Tareas and back.
 */
package art.abior.android

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Create tab, the one the app starts on: a nota is saved, and what is typed survives leaving the tab. */
@RunWith(RobolectricTestRunner::class)
class CreationTest {
    @get:Rule val app = AbiorAppRule()

    @Test
    fun notaIsSavedFromTheCreateTab() {
        app.type("Título", "Lista de compras")
        // The body is typed into the last text field on screen, without matching any label.
        app.compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("Pan y leche")
        app.compose.onNodeWithText("Guardar").performClick()
        app.compose.waitUntil(10_000) { Backend.records("desar/notas").any { it.get("alias")?.asString == "Lista de compras" } }
        // single fails if the nota was stored more than once.
        val nota = Backend.records("desar/notas").single { it.get("alias")?.asString == "Lista de compras" }
        assertEquals("Pan y leche", nota.get("contenido").asString)
        app.waitForGone("Lista de compras")
    }

    @Test
    fun typedFieldsAreKeptAsADraftWhenTheTabIsLeft() {
        app.type("Título", "Idea a medias")
        // "Tareas" and "Crear" can each match several nodes, so the first match is clicked.
        app.compose.onAllNodesWithText("Tareas").onFirst().performClick()
        app.waitFor("Quehaceres")
        app.compose.onAllNodesWithText("Crear").onFirst().performClick()
        app.waitFor("Idea a medias")
    }
}
