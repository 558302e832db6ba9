/*
 * Exercises a detail screen's tools end to end under Robolectric: each test stores records through
 * Backend.add, reaches a detail by the top bar's search or a scanned link, acts on it and then
 * checks both the screen and Backend's stored records. openNewArtefacto and menu are the shared
 * steps, and menu can only be called while a detail with an "Opciones" button is showing. Every
 * wait goes through app.waitFor or app.until, so steps poll for the UI or the stored record
 * instead of assuming either changes at once.
 */
package art.abior.android

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import art.abior.stubs.obj
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The top bar's search and the tools of a detail's options menu, on the stand-in's records. */
@RunWith(RobolectricTestRunner::class)
class DetailToolsTest {
    /**
     * The rule owns the app and its compose test rule; every helper and test here reaches the UI
     * and the waits through it.
     */
    @get:Rule val app = AbiorAppRule()

    /**
     * An eight-character random suffix makes the alias unique per test instance, so a search for
     * it hits only the artefacto this test stored and not a seeded one or another test's.
     */
    private val alias = "Molino ${UUID.randomUUID().toString().take(8)}"

    /** Stores a fresh artefacto, opens it through the search and returns its id. */
    private fun openNewArtefacto(): String {
        // The created_at value stored here is what metadataShowsTheObjectsData expects to see
        // formatted on screen.
        val id = Backend.add("artefactos", obj("alias" to alias, "created_at" to "2024-05-06T07:08:09Z")).get("id").asString
        // Searches by the alias and taps the hit with the same text; waiting for "Directrices"
        // confirms the detail has opened before callers use its menu.
        app.openSearchHit(alias, alias)
        app.waitFor("Directrices")
        return id
    }

    /** Opens the detail's options menu and taps [item]. */
    private fun menu(item: String) {
        app.compose.onNodeWithContentDescription("Opciones").performClick()
        // The item is waited for first because the menu opens asynchronously after the tap.
        app.waitFor(item)
        // Requiring a click action picks the menu entry itself rather than another node that shows
        // the same text.
        app.compose.onNode(hasText(item) and hasClickAction()).performClick()
    }

    @Test
    fun searchOpensTheHitsDetail() {
        // Relies on the seeded artefacto, so nothing is stored first; the search text is only part
        // of the hit's label.
        app.openSearchHit("Tostadora", "Tostadora T-1")
        app.waitFor("Directrices")
        app.waitFor("Tostadora T-1")
    }

    @Test
    fun deleteAfterConfirmingRemovesTheRecord() {
        val id = openNewArtefacto()
        menu("Eliminar")
        app.waitFor("Confirmar eliminación")
        app.compose.onNodeWithText("Quitar").performClick()
        // The record's id must leave the artefactos collection before the detail is expected to
        // close and the latest toast to read "Eliminado".
        app.until { Backend.records("artefactos").none { it.get("id").asString == id } }
        app.waitForGone("Directrices")
        assertEquals("Eliminado", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun favouriteAndFollowListItInFavoritos() {
        val id = openNewArtefacto()
        menu("Agregar a favoritos")
        // A favourite is stored in perms/favoritos with the artefacto's id as object_id.
        app.until { Backend.records("perms/favoritos").any { it.get("object_id").asString == id } }
        menu("Seguir")
        // Following is stored in utils/iups, and the record must carry both this object_id and
        // follow set to true.
        app.until { Backend.records("utils/iups").any { it.get("object_id").asString == id && it.get("follow").asBoolean } }
        app.compose.onNodeWithText("Favoritos").performClick()
        app.waitFor(alias)
    }

    @Test
    fun metadataShowsTheObjectsData() {
        val id = openNewArtefacto()
        menu("Metadatos")
        // The stored timestamp is expected to appear reformatted, with the T and Z dropped and two
        // spaces between the date and the time.
        app.waitFor("2024-05-06  07:08:09")
        app.waitFor(id)
    }

    @Test
    fun permisosListTheGafetesHoldingOneOnTheObjectWhoeverHoldsThem() {
        val id = openNewArtefacto()
        // Finds the seeded user's id by SEED_EMAIL; first throws if no user has that email.
        val me = Backend.records("users").first { it.get("email").asString == SEED_EMAIL }.get("id").asString
        val gafete = Backend.add("perms/gafetes", obj("user" to me, "rol" to "admin", "activo" to true)).get("id").asString
        // The seeded user's permiso targets this artefacto's id directly, at level escritura.
        Backend.add("perms/permisos-granulares", obj("gafete" to gafete, "object_id" to id, "nivel" to "escritura"))
        // Another user's gafete in the entidad the seeded user has one in, with a permiso on every artefacto.
        val entidad = Backend.records("perms/gafetes").first { it.get("user").asString == me && it.has("entidad") }.get("entidad").asString
        val rafael = Backend.add("users", obj("email" to "rafael@abior.test", "nombre" to "Rafael", "apellidos" to "Ruiz")).get("id").asString
        val suyo = Backend.add("perms/gafetes", obj("user" to rafael, "entidad" to entidad, "rol" to "viewer", "activo" to true)).get("id").asString
        // This permiso names a content type instead of an object_id, so it reaches the new
        // artefacto only through its type; the list must still show its holder at lectura.
        Backend.add("perms/permisos-granulares", obj("gafete" to suyo, "content_type_str" to "artefactos.artefacto", "nivel" to "lectura"))
        menu("Permisos")
        app.waitFor("escritura")
        // The seeded user's display name, then the other user's, must both appear as holders.
        app.waitFor("Dana Demo")
        app.waitFor("Rafael Ruiz")
        app.waitFor("lectura")
    }

    @Test
    fun qrScanOpensTheAvisoThatIsThenArchived() {
        val id = Backend.add("desar/avisos", obj("alias" to alias, "tipo" to "info", "activo" to true)).get("id").asString
        app.scanQr("abior://aviso/$id")
        app.waitFor(alias)
        // The aviso's menu button is labelled "Más opciones", unlike the artefacto detail's
        // "Opciones".
        app.compose.onNodeWithContentDescription("Más opciones").performClick()
        app.waitFor("Archivar").performClick()
        app.until { ShadowToast.getTextOfLatestToast() == "Aviso archivado" }
        // single fails unless exactly one aviso has this id, and it must now be marked archivado.
        assertEquals(true, Backend.records("desar/avisos").single { it.get("id").asString == id }.get("archivado").asBoolean)
    }

    // On a screen wider than the platform's preferred dialog width (320dp), a dialog holding text
    // fields re-measures without end under Robolectric, so this one runs on a 320dp-wide screen.
    @Test
    @Config(qualifiers = "w320dp-h800dp")
    fun recordatorioIsSavedForTheObject() {
        val id = openNewArtefacto()
        menu("Recordatorio")
        // Field labels include the required-field asterisk, so type must be given the exact label.
        app.type("Titulo *", "Revisar el molino")
        app.type("Fecha y hora *", "2030-01-15 09:00")
        app.compose.onNodeWithText("Guardar").performClick()
        // The dialog's title disappearing is what marks the save as done before the record is
        // read.
        app.waitForGone("Nuevo Recordatorio")
        // The safe call skips recordatorios that carry no object_id; single fails on zero or
        // several matches.
        val saved = Backend.records("utils/recordatorios").single { it.get("object_id")?.asString == id }
        assertEquals("Revisar el molino", saved.get("alias").asString)
        assertEquals("2030-01-15 09:00", saved.get("fecha_hora").asString)
    }
}
