package art.abior.android

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import art.abior.stubs.obj
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The router: scanned links and the Tasks tab's lists open the screen of each type. */
@RunWith(RobolectricTestRunner::class)
class RouterTest {
    @get:Rule val app = AbiorAppRule()

    @Test
    fun scannedLinksOpenTheScreenOfTheirType() {
        listOf(
            Triple("diseno/modulos", "modulo", "Detalle de Modulo"),
            Triple("diseno/componentes", "componente", "Detalle de Componente"),
            Triple("inversiones/dividendos-emision", "dividendoemision", "Emision de dividendo"),
            Triple("inversiones/solicitudes", "inversolicitud", "Motivo"),
            Triple("inversiones/ofertas", "inveroferta", "Monto ofertado"),
            Triple("desar/ejecuciones", "ejecucion", "Ejecucion"),
            Triple("desar/solicitudes-desar", "solicituddesar", "Descripción breve"),
        ).forEach { (coll, type, shown) ->
            val id = Backend.add(coll, obj("alias" to "Nuevo $type", "motivo" to "Crecer")).get("id").asString
            app.scanQr("abior://$type/$id")
            app.waitFor(shown)
            // Going back through onBackPressedDispatcher leaves the screen, so each scan starts
            // from where the previous one began.
            app.compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        }
    }

    @Test
    fun tasksTabListsQuehaceresThatOpenTheirDetail() {
        Backend.add("desar/quehaceres", obj("alias" to "Pintar la fachada", "status" to "pendiente"))
        app.waitFor("Tareas").performClick()
        app.waitFor("Quehaceres")
        // "Quehaceres" may appear on more than one node, so the first is taken as the list entry.
        app.compose.onAllNodesWithText("Quehaceres").onFirst().performClick()
        app.waitFor("Pintar la fachada").performClick()
        app.waitFor("Detalle de Quehacer")
    }
}
