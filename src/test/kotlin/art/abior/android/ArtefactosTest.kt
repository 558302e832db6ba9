package art.abior.android

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import art.abior.stubs.obj
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * The artefacto and arver detail screens with their tabs, and the manual, hoja, módulo and test
 * version screens reached from them, from the drawer's Artefactos or a scanned link.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h800dp")
class ArtefactosTest {
    @get:Rule val app = AbiorAppRule()

    /**
     * Stores an artefacto with only an alias and returns its generated id.
     */
    private fun artefacto(alias: String) = Backend.add("artefactos", obj("alias" to alias)).get("id").asString

    private fun back() = app.compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    @Test
    fun artefactoFromTheDrawerListsItsPlanesModulosAndComponentes() {
        val id = artefacto("Horno Solar")
        // A plan's artefacto field holds a list of ids, unlike módulos and componentes, which hold
        // a single id.
        Backend.add("desar/planes", obj("alias" to "Plan de pruebas", "artefacto" to listOf(id)))
        val modulo = Backend.add("diseno/modulos", obj("alias" to "Control térmico", "artefacto" to id, "obsoleto" to false)).get("id").asString
        Backend.add("diseno/componentes", obj("alias" to "Sensor de calor", "artefacto_padre" to id, "obsoleto" to false))
        app.openDrawer()
        app.compose.onNodeWithContentDescription("Ir a Artefactos").performClick()
        app.tap("Horno Solar")
        app.tap("Desarrollo")
        app.waitFor("Plan de pruebas")
        app.tap("Diseño")
        app.tap("Módulos")
        app.tap("Control térmico")
        app.waitFor("Detalle de Modulo")
        back()
        // After back(), Diseño and Módulos are tapped again before the test acts on the list.
        app.tap("Diseño")
        app.tap("Módulos")
        app.tap("Hacer obsoleto")
        // Polls the stored módulo until obsoleto is true.
        app.until { Backend.records("diseno/modulos").first { it.get("id").asString == modulo }.get("obsoleto").asBoolean }
        app.tap("Componentes")
        app.tap("Sensor de calor")
        app.waitFor("Detalle de Componente")
    }

    @Test
    fun manualAndHojaOpenFromTheArtefactosResumen() {
        val id = artefacto("Bicicleta Urbana")
        val manual = Backend.add("artefa/manuales", obj("alias" to "Manual de armado", "artefacto" to id)).get("id").asString
        // The hoja hangs from a capítulo of the manual, and "1 capitulos" later counts that one
        // capítulo.
        val cap = Backend.add("artefa/capitulos", obj("alias" to "Ruedas", "manual" to manual, "orden" to 1)).get("id").asString
        Backend.add("artefa/hojas", obj("alias" to "Ajustar los rayos", "desc_breve" to "Tensión pareja", "capitulo" to cap))
        app.scanQr("abior://artefacto/$id")
        // The hoja is tapped from the artefacto's resumen without opening the manual first.
        app.tap("Ajustar los rayos")
        app.waitFor("Tensión pareja")
        back()
        app.tap("Manual de armado")
        app.waitFor("1 capitulos")
    }

    @Test
    fun arverFromItsArtefactoShowsItsFallasAndComponentesAndATestVersionWithTheImpedimentoMadeUnderIt() {
        val emp = Backend.add("emprendimientos", obj("alias" to "Taller Norte")).get("id").asString
        val id = Backend.add("artefactos", obj("alias" to "Dron Agrícola", "emprendimiento" to emp)).get("id").asString
        val arver = Backend.add("arvers", obj("alias" to "Dron 2", "artefacto" to id, "version" to "2.0.0", "mayor" to 2, "menor" to 0, "parche" to 0))
            .get("id").asString
        Backend.add("desar/fallas", obj("alias" to "Hélice floja", "arver" to arver))
        // The componente belongs to the emprendimiento, not to the arver. Tapping it in the
        // arver's Componentes tab must add its id to the arver.
        val comp = Backend.add("diseno/componentes", obj("alias" to "Batería", "emprendimiento" to emp)).get("id").asString
        val tv = Backend.add("artefa/test-versions", obj("alias" to "Prueba de vuelo", "version_name" to "2.0.0.t.3", "build_number" to 3, "arver" to arver))
        Backend.add("artefa/test-releases", obj("test_version" to tv.get("id").asString, "version_code" to 7, "version_name" to "2.0.0-t3"))
        app.scanQr("abior://artefacto/$id")
        app.tap("2.0.0")
        app.waitFor("Dron Agrícola")
        app.tap("Diseño")
        app.tap("Fallas")
        app.waitFor("Hélice floja")
        app.tap("Componentes")
        app.tap("Batería")
        // componentes is checked by looking for the id inside its JSON text; a missing field gives
        // null, which fails the comparison.
        app.until { Backend.records("arvers").first { it.get("id").asString == arver }.get("componentes")?.toString()?.contains(comp) == true }
        app.tap("Resumen")
        // The test version's row shows version_name followed by "t." and build_number 3.
        app.tap("2.0.0.t.3 · t.3")
        // The release shows version_name with version_code 7 in parentheses.
        app.waitFor("2.0.0-t3 (7)")
        app.tap("Desarrollo")
        app.tap("Impedimentos")
        // The matcher picks the add button by content description, because the test does not match
        // it by visible text.
        app.tap("Agregar", hasContentDescription("Agregar") and hasClickAction())
        app.createNamed("Nombre *", "Falta de hélices")
    }

    @Test
    fun aStatusChangeOfATestVersionGoneMeanwhileIsRefusedWithItsMessage() {
        val tv = Backend.add("artefa/test-versions", obj("alias" to "Prueba de carga", "status" to "sin_iniciar")).get("id").asString
        app.scanQr("abior://testversion/$tv")
        app.waitFor("Prueba de carga")
        // The record is deleted under the server's lock after the screen has loaded. The status
        // change then targets a record that no longer exists and must end in the "El elemento ya
        // no existe." toast.
        synchronized(Backend.server.lock) { Backend.server.store.delete("artefa/test-versions", tv) }
        app.tap("Sin iniciar")
        app.tap("Terminado")
        app.until { ShadowToast.getTextOfLatestToast() == "El elemento ya no existe." }
    }

    @Test
    fun moduloCardsMenuMarksTheComponenteObsoleteAndTheBackArrowCloses() {
        val emp = Backend.add("emprendimientos", obj("alias" to "Taller Sur")).get("id").asString
        val modulo = Backend.add("diseno/modulos", obj("alias" to "Tren motriz", "emprendimiento" to emp)).get("id").asString
        val engrane = Backend.add("diseno/componentes", obj("alias" to "Engrane", "emprendimiento" to emp, "modulo" to modulo)).get("id").asString
        app.scanQr("abior://modulo/$modulo")
        app.waitFor("Engrane")
        // The empty text leaves the match to the matcher, here the componente card's options
        // button.
        app.tap("", hasContentDescription("Opciones del componente") and hasClickAction())
        app.tap("Hacer obsoleto")
        app.until { Backend.records("diseno/componentes").first { it.get("id").asString == engrane }.get("obsoleto")?.asBoolean == true }
        // Once marked obsolete, the componente must leave the módulo's card list.
        app.waitForGone("Engrane")
        app.tap("", hasContentDescription("Volver") and hasClickAction())
        app.waitForGone("Detalle de Modulo")
    }
}
