package art.abior.android

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import art.abior.stubs.obj
import java.awt.image.BufferedImage
import java.io.File
import java.util.UUID
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The generic create form's relation pickers and its edit mode ("Editar" on a detail). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h800dp")
class CreateModelTest {
    @get:Rule val app = AbiorAppRule()

    /**
     * Eight characters of a random UUID, appended to every alias this class creates so that
     * matching by text finds only this test's rows.
     */
    private val tag = UUID.randomUUID().toString().take(8)
    /**
     * Creates a record in coll from the given pairs and returns the id Backend assigned, which
     * later seeds and checks use as a relation value.
     */
    private fun add(coll: String, vararg fields: Pair<String, Any?>) = Backend.add(coll, obj(*fields)).get("id").asString
    /**
     * Looks the record up again by id after the app has saved; first throws if no record has that
     * id.
     */
    private fun stored(coll: String, id: String) = Backend.records(coll).first { it.get("id").asString == id }

    /** Opens [label]'s single picker and takes [choice]. */
    private fun choose(label: String, choice: String) {
        // Matching the label together with a click action picks the picker field itself rather
        // than any other text equal to the label.
        app.tap(label, hasText(label) and hasClickAction())
        app.tap(choice)
    }

    /** Opens the detail's options menu and taps "Editar". */
    private fun editFromMenu() {
        // The options button appears only once the detail has loaded, so this waits for it; index
        // 0 takes the first node if more than one carries that description.
        app.until { app.compose.onAllNodesWithContentDescription("Opciones").fetchSemanticsNodes().isNotEmpty() }
        app.compose.onAllNodesWithContentDescription("Opciones")[0].performClick()
        app.tap("Editar")
    }

    /** Waits until the stored record fills the edit form: a pick made before that is overwritten. */
    private fun untilFilled(alias: String) =
        app.until { app.compose.onAllNodes(hasText(alias) and hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun emprendimientoCreatedWithItsEntidadChosenAfterTheEmptyNameIsRefused() {
        val entidad = "Cooperativa $tag"
        val entidadId = add("entidades", "alias" to entidad)
        app.openDrawer()
        app.compose.onNodeWithContentDescription("Ir a Emprendimientos").performClick()
        app.compose.onNodeWithContentDescription("Nuevo emprendimiento").performClick()
        app.waitFor("Crear Emprendimiento")
        // Pressing Crear before any name is typed must produce the toast checked next; the form
        // stays open and is completed and sent in the rest of the test.
        app.tapButton("Crear")
        assertEquals("El nombre es obligatorio", ShadowToast.getTextOfLatestToast())
        app.type("Nombre *", "Panadería $tag")
        choose("Entidad", entidad)
        app.tapButton("Crear")
        // Passes only when one record carries both the typed alias and the chosen entidad's id;
        // the ?. keeps a record without entidad from throwing.
        app.until { Backend.records("emprendimientos").any { it.get("alias").asString == "Panadería $tag" && it.get("entidad")?.asString == entidadId } }
    }

    @Test
    fun notaConvertibleEditedUnderItsEntidadStoresSocioAndRonda() {
        val entidadId = add("entidades", "alias" to "Fondo $tag")
        val socioId = add("inversiones/socios", "alias" to "Socia $tag", "entidad" to entidadId)
        val rondaId = add("inversiones/rondas", "alias" to "Semilla $tag", "entidad" to entidadId)
        val id = add("inversiones/notas-convertibles", "alias" to "Nota $tag", "entidad" to entidadId)
        app.scanQr("abior://notaconv/$id")
        editFromMenu()
        untilFilled("Nota $tag")
        choose("Socio", "Socia $tag")
        choose("Ronda", "Semilla $tag")
        app.tap("Guardar")
        // Both ids must be stored together; a save that kept only one of the two picks never
        // satisfies the wait.
        app.until { stored("inversiones/notas-convertibles", id).let { it.get("socio")?.asString == socioId && it.get("ronda")?.asString == rondaId } }
    }

    @Test
    fun casoEditedThroughEditarKeepsItsEmprendimientoUnderItsEntidad() {
        val entidadId = add("entidades", "alias" to "Fondo $tag")
        val emprendimientoId = add("emprendimientos", "alias" to "Vivero $tag", "entidad" to entidadId)
        val id = add("inversiones/casos", "alias" to "Caso $tag", "entidad" to entidadId, "emprendimiento" to emprendimientoId)
        app.scanQr("abior://casoinversion/$id")
        editFromMenu()
        untilFilled("Caso $tag")
        // Only the alias is retyped; the emprendimiento set at creation is not touched, and the
        // check below requires the save to keep it.
        app.compose.onNode(hasText("Caso $tag") and hasSetTextAction()).performTextReplacement("Caso $tag bis")
        // Waits until the emprendimiento's name is visible in the form before saving, so the save
        // runs with that relation already loaded.
        app.waitForShown("Vivero $tag")
        app.tapButton("Guardar")
        app.until { stored("inversiones/casos", id).let { it.get("alias").asString == "Caso $tag bis" && it.get("emprendimiento")?.asString == emprendimientoId } }
    }

    @Test
    fun procesoEditedWithTwoArtefactosStoresBoth() {
        // The id of the user whose email is SEED_EMAIL, so a gafete can be issued to that user.
        val me = Backend.records("users").first { it.get("email").asString == SEED_EMAIL }.get("id").asString
        val emp = add("emprendimientos", "alias" to "Fábrica $tag")
        // Gives that user an active admin gafete on the emprendimiento that owns the proceso and
        // both artefactos.
        add("perms/gafetes", "user" to me, "emprendimiento" to emp, "rol" to "admin", "activo" to true)
        val artefactos = listOf("Horno", "Batidora").map { add("artefactos", "alias" to "$it $tag", "emprendimiento" to emp) }
        val id = add("organizacion/procesos", "alias" to "Amasado $tag", "emprendimiento" to emp)
        app.scanQr("abior://proceso/$id")
        app.waitFor("Detalle de Proceso")
        val unlabelled = SemanticsMatcher("no label") {
            it.config.getOrNull(SemanticsProperties.ContentDescription) == null && it.config.getOrNull(SemanticsProperties.Text) == null
        }
        // The detail's menu button carries no label, so it is found as a clickable node with
        // neither text nor content description; index 1 takes the second such node.
        app.compose.onAllNodes(hasClickAction() and unlabelled)[1].performClick()
        app.tap("Editar")
        untilFilled("Amasado $tag")
        // The artefacto field is a multi-select: both items are ticked in one opened list and Done
        // closes it.
        app.tap("Select...")
        app.tap("Horno $tag")
        app.tap("Batidora $tag")
        app.tap("Done")
        app.tap("Guardar")
        // Compares as sets, so order is ignored; a missing or non-array artefacto value yields
        // null and the wait goes on.
        app.until { stored("organizacion/procesos", id).get("artefacto")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString }?.toSet() == artefactos.toSet() }
    }

    @Test
    fun entidadEditedThroughEditarStoresTheNewNameAndImage() {
        val id = add("entidades", "alias" to "Taller $tag")
        // An 8×8 RGB PNG written to a temp file, to be handed back as the picked image.
        val image = File.createTempFile("logo", ".png").also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", it) }
        app.scanQr("abior://entidad/$id")
        app.waitFor("Avisos")
        editFromMenu()
        untilFilled("Taller $tag")
        app.compose.onNode(hasText("Nombre *") and hasSetTextAction()).performTextReplacement("Taller $tag sur")
        app.tap("Elegir imagen")
        // Tapping Elegir imagen starts an activity for result; this takes that intent from the
        // shadow activity and answers it with RESULT_OK and the file's Uri, as a picker would.
        app.compose.activityRule.scenario.onActivity {
            val picker = shadowOf(it).nextStartedActivityForResult
            shadowOf(it).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        }
        app.tap("Guardar")
        // The logo is checked only for containing /media/, so any stored media path passes.
        app.until { stored("entidades", id).let { it.get("alias").asString == "Taller $tag sur" && it.get("logo")?.asString?.contains("/media/") == true } }
    }
}
