package art.abior.android

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import art.abior.stubs.obj
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The detail screens with department tabs (entidad, emprendimiento, estación) and the grupo's, each
 * reached as a user would: a scanned link, the drawer, the favourites it shows.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h800dp")
class DepartmentsTest {
    @get:Rule val app = AbiorAppRule()

    private fun scanNew(coll: String, type: String, alias: String): String {
        val id = Backend.add(coll, obj("alias" to alias)).get("id").asString
        app.scanQr("abior://$type/$id")
        app.waitFor(alias)
        return id
    }

    @Test
    fun entidadTabsShowItsRecordsAndOneOpens() {
        val id = scanNew("entidades", "entidad", "Fábrica Norte")
        // Both records are added after the detail is already open, so they only appear if the tabs
        // load when selected.
        Backend.add("desar/planes", obj("alias" to "Plan de arranque", "entidad" to id))
        Backend.add("inversiones/rondas", obj("alias" to "Ronda semilla", "entidad" to id))
        app.tap("Desarrollo")
        app.waitFor("Plan de arranque")
        app.tap("Inversiones")
        // Rondas is a sub-tab of Inversiones. "Emitir acciones pendientes" shows only once the
        // ronda's detail has opened.
        app.tap("Rondas")
        app.tap("Ronda semilla")
        app.waitFor("Emitir acciones pendientes")
    }

    @Test
    fun avisoLinkedToAnEntidadShowsInItsAvisosWithTheArchivedOnRequestAndIsUnlinked() {
        val ent = Backend.add("entidades", obj("alias" to "Molinos del Valle")).get("id").asString
        val aviso = Backend.add("desar/avisos", obj("alias" to "Corte de luz", "archivado" to false)).get("id").asString
        // The same check is used twice: once to wait for the link, and negated at the end to wait
        // for the unlink.
        val linked = { Backend.records("desar/aviso-targets").any { it.get("aviso").asString == aviso && it.get("object_id").asString == ent } }
        app.scanQr("abior://aviso/$aviso")
        // Typing part of the name into the link field offers the entidad, and tapping it links the
        // aviso to it.
        app.type("Vincular a…", "Molinos")
        app.tap("Molinos del Valle")
        app.until(linked)
        app.compose.onNodeWithContentDescription("Atrás").performClick()
        val archivado = Backend.add("desar/avisos", obj("alias" to "Fuga resuelta", "archivado" to true)).get("id").asString
        // The archived aviso is linked directly through an aviso-targets record, using
        // content_type_model "entidad" and the entidad's id.
        Backend.add("desar/aviso-targets", obj("aviso" to archivado, "content_type_model" to "entidad", "object_id" to ent))
        app.scanQr("abior://entidad/$ent")
        app.tap("Avisos")
        app.waitFor("Corte de luz")
        // Archived avisos stay hidden until "Ver archivados" is tapped.
        assertTrue(app.compose.onAllNodes(hasText("Fuga resuelta")).fetchSemanticsNodes().isEmpty())
        app.tap("Ver archivados")
        app.waitFor("Fuga resuelta")
        app.tap("Corte de luz")
        // "Quitar" on the aviso removes its link to the entidad, which the final poll waits for.
        app.tap("Quitar")
        app.until { !linked() }
    }

    @Test
    fun emprendimientoListAndSectionTabsAndCreateUnderIt() {
        val id = scanNew("emprendimientos", "emprendimiento", "Panadería Sol")
        Backend.add("desar/errores", obj("alias" to "Horno sin gas", "emprendimiento" to id))
        app.tap("Desarrollo")
        app.tap("Errores")
        app.waitFor("Horno sin gas")
        app.tap("Planes")
        // "Agregar" on the Planes tab opens a form under this emprendimiento. The poll requires
        // the new plan to carry the emprendimiento's id.
        app.compose.onNodeWithContentDescription("Agregar").performClick()
        app.type("Nombre *", "Plan de ventas")
        app.tapButton("Crear")
        app.until { Backend.records("desar/planes").any { it.get("alias")?.asString == "Plan de ventas" && it.get("emprendimiento")?.asString == id } }
    }

    @Test
    fun estacionFromTheDrawerByItsStatus() {
        // A status of "bloqueado" is what places the estación under the "Bloqueadas" tab.
        Backend.add("estaciones", obj("alias" to "Estación Poniente", "status" to "bloqueado"))
        app.openDrawer()
        app.compose.onNodeWithContentDescription("Ir a Estaciones").performClick()
        app.tap("Bloqueadas")
        app.tap("Estación Poniente")
        app.waitFor("Avisos")
    }

    @Test
    fun estacionAndGrupoCreatedFromTheirListsShowThereAtOnceAndNamelessOnesAreRefused() {
        app.openDrawer()
        app.compose.onNodeWithContentDescription("Ir a Estaciones").performClick()
        // The matcher requires a click action, so the tap hits the button carrying that
        // description.
        app.tap("Crear Estacion", hasContentDescription("Crear Estacion") and hasClickAction())
        refusesNameless("estaciones")
        app.createNamed("Alias *", "Estación Oriente")
        app.openDrawer()
        app.tap("Grupos")
        app.tap("Crear grupo", hasContentDescription("Crear grupo") and hasClickAction())
        refusesNameless("grupos")
        app.createNamed("Alias *", "Club de ajedrez")
    }

    /** On the schema form of [coll], "Crear" with the required name left empty is refused and stores nothing. */
    private fun refusesNameless(coll: String) {
        // Counts the collection first. Waiting for "Alias *" makes sure the form is open before
        // the empty submit.
        val before = Backend.records(coll).size
        app.waitFor("Alias *")
        app.tapButton("Crear")
        app.waitFor("Este campo es requerido")
        // The count must be unchanged after the refusal message appears.
        assertEquals(before, Backend.records(coll).size)
    }

    @Test
    fun notaConvertibleAndPlanErrorCreatedUnderTheirParentsShowThere() {
        val ent = scanNew("entidades", "entidad", "Textiles Luna")
        app.tap("Inversiones")
        app.tap("Notas Conv.")
        app.tap("Agregar", hasContentDescription("Agregar") and hasClickAction())
        app.createNamed("Nombre *", "Nota puente")
        // single requires this to be the only nota convertible stored, and its entidad must be the
        // scanned one.
        assertTrue(Backend.records("inversiones/notas-convertibles").single().get("entidad").asString == ent)
        app.compose.onNodeWithContentDescription("Atrás").performClick()
        scanNew("desar/planes", "plan", "Plan de lanzamiento")
        app.tap("Desarrollo")
        app.tap("Errores")
        // "Errores" here is under the plan's Desarrollo tab, so the new error is created from the
        // plan's detail.
        app.tap("Crear error", hasContentDescription("Crear error") and hasClickAction())
        app.createNamed("Alias *", "Caída del pago")
    }

    @Test
    fun grupoNewPlanFiledUnderItShowsInItsDesarrollo() {
        val id = Backend.add("grupos", obj("alias" to "Club de cine")).get("id").asString
        app.scanQr("abior://grupo/$id")
        app.tap("Desarrollo")
        app.tap("Nuevo plan")
        app.createNamed("Nombre *", "Ciclo de verano")
        // The plan created from the grupo's Desarrollo must store the grupo's id in its grupo
        // field.
        assertTrue(Backend.records("desar/planes").single { it.get("alias").asString == "Ciclo de verano" }.get("grupo").asString == id)
    }

    @Test
    fun grupoDetailListsItsMembers() {
        val me = Backend.records("users").first { it.get("email").asString == SEED_EMAIL }.get("id").asString
        val id = Backend.add("grupos", obj("alias" to "Club de lectura")).get("id").asString
        // The gafete makes the signed-in user a member with rol "admin", which the Miembros tab
        // shows as "Admin".
        Backend.add("perms/gafetes", obj("grupo" to id, "user" to me, "rol" to "admin", "activo" to true))
        app.scanQr("abior://grupo/$id")
        app.waitFor("Privacidad del Grupo")
        app.tap("Miembros")
        app.waitFor("Admin")
    }

    @Test
    @Config(qualifiers = "w411dp-h900dp")
    fun cedulaFiscalCreatedAndEditedFromItsEntidad() {
        val id = scanNew("entidades", "entidad", "Tortillería Maíz")
        app.tap("Legal")
        app.tap("Capturar cédula fiscal")
        app.type("RFC *", "TMA240101AB1")
        app.type("Razon social *", "Tortillería Maíz SA")
        app.compose.onNodeWithText("Guardar").performClick()
        // The cédula is stored against the entidad; the test waits for it before reopening the
        // Legal tab.
        app.until { Backend.records("entis/cedulas-fiscales").any { it.get("entidad")?.asString == id } }
        app.tap("Legal")
        app.tap("Ver cédula fiscal")
        // The menu is tapped by the single character it shows, then "Editar".
        app.tap("\u22EE")
        app.tap("Editar")
        val razon = hasText("Razon social *") and hasSetTextAction()
        // Waits until the form shows the stored razon social. Replacing the text earlier would be
        // overwritten when the form fills.
        app.until { app.compose.onAllNodes(razon and hasText("Tortillería Maíz SA")).fetchSemanticsNodes().isNotEmpty() }
        app.compose.onNode(razon).performTextReplacement("Tortillería Maíz SAPI")
        app.compose.onNodeWithText("Guardar").performClick()
        app.until { Backend.records("entis/cedulas-fiscales").any { it.get("razon_social")?.asString == "Tortillería Maíz SAPI" } }
    }

    @Test
    fun favouriteEmprendimientoShowsAmongTheDrawersFollowedItems() {
        val id = scanNew("emprendimientos", "emprendimiento", "Cervecería Río")
        app.compose.onNodeWithContentDescription("Opciones").performClick()
        app.tap("Agregar a favoritos")
        // Adding the favourite must store a favoritos record whose object_id is the
        // emprendimiento's id, before the drawer is checked.
        app.until { Backend.records("perms/favoritos").any { it.get("object_id").asString == id } }
        app.compose.onNodeWithContentDescription("Atrás").performClick()
        app.openDrawer()
        app.tap("Emprendimientos")
        // The favourite is found under the drawer's Emprendimientos section, and tapping it opens
        // the emprendimiento.
        app.tap("Cervecería Río")
    }
}
