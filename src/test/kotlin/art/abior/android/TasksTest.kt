package art.abior.android

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import art.abior.stubs.obj
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The Tasks tab's lists and the screens of plans, tareas, quehaceres and what hangs from them, reached as a user would. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h800dp")
class TasksTest {
    /**
     * Every UI step (tap, type, waitFor, scanQr, until) goes through this rule, and its compose
     * member exposes the raw Compose test rule and the activity scenario.
     */
    @get:Rule val app = AbiorAppRule()

    /**
     * Emprendimiento id shared by the plan, quehacer, sku and consumo records;
     * capacidadSavedCountsForTheUsersGafete takes a gafete on it with first, which throws if the
     * backend holds none.
     */
    private val emp = "e2b1c8d3-6e55-4a2f-9c4b-2d3e4f5a0002"

    /**
     * Returns the id of the record Backend.add stored, so later records can link to it (a
     * quehacer's plan, a tarea's quehacer, an error's object_id).
     */
    private fun add(coll: String, vararg fields: Pair<String, Any?>) = Backend.add(coll, obj(*fields)).get("id").asString

    /**
     * Gives null when no record has that id, the key is missing or its value is JSON null;
     * otherwise the value as a string. A stored boolean true reads "true", which is why tests
     * compare cumplido and auto_consumir to strings.
     */
    private fun field(coll: String, id: String, key: String) = Backend.records(coll).firstOrNull { it.get("id").asString == id }?.get(key)?.takeIf { !it.isJsonNull }?.asString

    /** Changes the first status pill shown to [label]. */
    private fun pickStatus(label: String) {
        // The pill may not exist yet while the screen loads; clicking before it appears would
        // fail. So this waits for at least one node first.
        app.until { app.compose.onAllNodesWithContentDescription("Cambiar status").fetchSemanticsNodes().isNotEmpty() }
        // Several pills can be on screen (the board shows one per tarea), and this always takes
        // the first.
        app.compose.onAllNodesWithContentDescription("Cambiar status").onFirst().performClick()
        // Picks the option by its label in the menu the pill just opened; the stored value can
        // differ from the label, as "En ejecución" is stored as en_proceso.
        app.tap(label)
    }

    @Test
    fun agendaAndTareasListTheUsersItemsEachOpeningItsDetail() {
        // Two eventos, each with its own lugar, so the detail opened from the list can be checked
        // by a text only that evento has.
        for ((alias, lugar) in listOf("Reunión de socios" to "Sala Norte", "Visita al proveedor" to "Bodega")) {
            // Every other text field is given an empty string.
            add("desar/eventos", "alias" to alias, "desc_breve" to "", "desc" to "", "fecha_inicio" to "2099-01-05T10:00:00Z",
                "fecha_fin" to "2099-01-05T11:00:00Z", "lugar" to lugar, "asistentes_externos" to "")
        }
        add("desar/tareas", "alias" to "Comprar harina", "status" to "sin_iniciar")
        add("desar/tareas", "alias" to "Limpiar horno", "status" to "sin_iniciar")
        // waitFor returns the node, so the tab is clicked once it appears.
        app.waitFor("Tareas").performClick()
        // Waiting for the second evento first shows both are listed before the first one is
        // opened.
        app.waitFor("Visita al proveedor")
        app.tap("Reunión de socios")
        app.waitFor("Sala Norte")
        // Back press leaves the evento detail, so the Tareas sub-tab can be tapped on the list
        // screen.
        app.compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        app.tap("Tareas")
        app.waitFor("Limpiar horno")
        app.tap("Comprar harina")
        app.waitFor("Detalle de Tarea")
    }

    @Test
    fun planFromThePlanesListShowsItsTareasOnTheBoardStoresStatusChangesAndAddsATarea() {
        // Builds the chain plan, then quehacer (via plan), then two tareas (via quehacer) that the
        // board should show under the plan.
        val plan = add("desar/planes", "alias" to "Plan de verano", "emprendimiento" to emp, "status" to "sin_iniciar")
        val q = add("desar/quehaceres", "alias" to "Preparar terraza", "plan" to plan, "emprendimiento" to emp)
        add("desar/tareas", "alias" to "Mover mesas", "quehacer" to q, "status" to "sin_iniciar")
        add("desar/tareas", "alias" to "Pintar barandal", "quehacer" to q, "status" to "sin_iniciar")
        app.waitFor("Tareas").performClick()
        app.tap("Planes")
        app.tap("Todos")
        app.tap("Plan de verano")
        pickStatus("En ejecución")
        // Shows the label "En ejecución" is stored as en_proceso on the plan itself.
        app.until { field("desar/planes", plan, "status") == "en_proceso" }
        app.tap("Desarrollo")
        app.tap("Lista")
        app.waitFor("Pintar barandal")
        app.waitFor("Mover mesas")
        // The first pill on the list belongs to one of the two tareas, and the test does not fix
        // which, so the next wait accepts any tarea of the quehacer.
        pickStatus("Terminado")
        app.until { Backend.records("desar/tareas").any { it.get("quehacer")?.asString == q && it.get("status")?.asString == "terminado" } }
        // The add button carries only a content description, so it is matched by that and its
        // click action rather than by text.
        app.tap("", hasContentDescription("Agregar") and hasClickAction())
        app.tap("— Elige un quehacer —")
        // The matcher keeps only the item inside the dropdown popup, so another node with the same
        // quehacer text is not clicked.
        app.tap("Preparar terraza", hasText("Preparar terraza") and hasClickAction() and hasAnyAncestor(isPopup()))
        app.type("Ej. Revisar materiales", "Colgar luces")
        // Limited to the dialog so the Crear inside it is the one pressed.
        app.tap("Crear", hasText("Crear") and hasClickAction() and hasAnyAncestor(isDialog()))
        // The new tarea must carry the chosen quehacer, not just the typed alias.
        app.until { Backend.records("desar/tareas").any { it.get("alias")?.asString == "Colgar luces" && it.get("quehacer")?.asString == q } }
    }

    @Test
    fun planErrorsAreListed() {
        val plan = add("desar/planes", "alias" to "Plan de riego", "emprendimiento" to emp)
        // The error points at the plan through content_type_model "plan" and object_id, and must
        // appear under the plan's Errores tab.
        add("desar/errores", "alias" to "Fuga en la tubería", "content_type_model" to "plan", "object_id" to plan)
        app.scanQr("abior://plan/$plan")
        app.tap("Desarrollo")
        app.tap("Errores")
        app.waitFor("Fuga en la tubería")
    }

    @Test
    fun quehacerCreatedAndEditedInItsEditorAndARefusedSaveShowsItsError() {
        app.tap("Quehacer")
        app.type("Alias", "Regar plantas")
        app.tap("Guardar")
        // The quehacer's id is only known once saved, so it is read after this wait.
        app.until { Backend.records("desar/quehaceres").any { it.get("alias")?.asString == "Regar plantas" } }
        val id = Backend.records("desar/quehaceres").first { it.get("alias")?.asString == "Regar plantas" }.get("id").asString
        app.waitFor("Detalle de Quehacer")
        app.tap("Menu", hasContentDescription("Menu") and hasClickAction())
        app.tap("Editar")
        app.waitFor("Editar quehacer")
        // Waits for the editor's field to be prefilled; hasSetTextAction picks the text field over
        // any label showing the same alias.
        app.until { app.compose.onAllNodes(hasText("Regar plantas") and hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        app.compose.onNode(hasText("Regar plantas") and hasSetTextAction()).performTextReplacement("Regar el huerto")
        app.tap("Guardar")
        app.until { field("desar/quehaceres", id, "alias") == "Regar el huerto" }
        app.tap("Menu", hasContentDescription("Menu") and hasClickAction())
        app.tap("Editar")
        app.until { app.compose.onAllNodes(hasText("Regar el huerto") and hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        // Removes the record straight from the server's store while holding its lock, so the next
        // save targets a missing id.
        synchronized(Backend.server.lock) { Backend.server.store.delete("desar/quehaceres", id) }
        app.tap("Guardar")
        // The refused save must surface as a toast starting with "Error 404".
        app.until { ShadowToast.getTextOfLatestToast()?.startsWith("Error 404") == true }
    }

    @Test
    fun tareaCriterioIsFulfilledAndUnmarked() {
        val tarea = add("desar/tareas", "alias" to "Limpiar vitrinas", "status" to "sin_iniciar")
        // cumplido starts false, so the first tap marks it and the second clears it.
        val criterio = add("desar/criterios-aceptacion", "alias" to "Sin manchas", "content_type_model" to "tarea", "object_id" to tarea, "cumplido" to false)
        app.scanQr("abior://tarea/$tarea")
        app.tap("Sin manchas")
        app.until { field("desar/criterios-aceptacion", criterio, "cumplido") == "true" }
        app.tap("Sin manchas")
        app.until { field("desar/criterios-aceptacion", criterio, "cumplido") == "false" }
    }

    @Test
    fun preparationTableAddsATarea() {
        app.waitFor("Tareas").performClick()
        app.tap("Preparación")
        app.tap("Ver tabla")
        // Accepts either the field itself holding the placeholder or a node whose descendant does.
        val nueva = hasSetTextAction() and (hasText("nueva tarea") or hasAnyDescendant(hasText("nueva tarea")))
        app.until { app.compose.onAllNodes(nueva).fetchSemanticsNodes().isNotEmpty() }
        app.compose.onAllNodes(nueva).onFirst().performTextInput("Revisar inventario")
        // The row's check sits past the screen's width in the table; its click action is invoked directly.
        app.compose.onAllNodes(hasContentDescription("Guardar") and isEnabled()).onFirst().performSemanticsAction(SemanticsActions.OnClick)
        // Only the alias is checked.
        app.until { Backend.records("desar/tareas").any { it.get("alias")?.asString == "Revisar inventario" } }
    }

    @Test
    fun ejecucionIsCancelledAndAFailedOneForced() {
        // A pendiente ejecucion is the one that offers Cancelar.
        val id = add("desar/ejecuciones", "status" to "pendiente", "agente_alias" to "Asistente", "target_model" to "quehacer")
        app.scanQr("abior://ejecucion/$id")
        app.tap("Cancelar")
        app.until { field("desar/ejecuciones", id, "status") == "cancelado" }
        // Created while the first detail is still open; back press returns before its link is
        // scanned.
        val failed = add("desar/ejecuciones", "status" to "fallido", "agente_alias" to "Asistente", "target_model" to "quehacer")
        app.compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        app.scanQr("abior://ejecucion/$failed")
        app.tap("Forzar ejecucion ahora")
        // Forcing a fallido ejecucion puts it back to pendiente.
        app.until { field("desar/ejecuciones", failed, "status") == "pendiente" }
    }

    @Test
    fun solicitudFiledUnderItsEmprendimientoAndItsStatusChanged() {
        app.scanQr("abior://emprendimiento/$emp")
        app.tap("Desarrollo")
        app.tap("Solicitudes")
        // Filed while the emprendimiento's Solicitudes list is open.
        app.type("Nueva solicitud", "Menú de temporada")
        app.tap("Crear")
        app.until { Backend.records("desar/solicitudes-desar").any { it.get("alias")?.asString == "Menú de temporada" } }
        val id = Backend.records("desar/solicitudes-desar").first { it.get("alias")?.asString == "Menú de temporada" }.get("id").asString
        // The new solicitud must be linked to the scanned emprendimiento.
        assertEquals(emp, field("desar/solicitudes-desar", id, "emprendimiento"))
        pickStatus("Terminado")
        app.until { field("desar/solicitudes-desar", id, "status") == "terminado" }
    }

    @Test
    fun eventoRecordatorioAddedFromItsDetailKeepsItsPeriodAndIsListedThere() {
        val evento = add("desar/eventos", "alias" to "Entrega de llaves", "desc_breve" to "", "desc" to "", "fecha_inicio" to "2099-02-01T10:00:00Z",
            "fecha_fin" to "2099-02-01T11:00:00Z", "lugar" to "", "asistentes_externos" to "")
        app.scanQr("abior://evento/$evento")
        app.tap("Agregar")
        app.type("Titulo *", "Llevar copias")
        app.type("Fecha y hora *", "2099-02-01 09:00")
        app.tap("Periodico")
        app.tap("Semanal")
        // The default quantity is replaced, not appended to, so the stored cada is exactly 2.
        app.compose.onNode(hasText("Cada (cantidad de periodos)") and hasSetTextAction()).performTextReplacement("2")
        app.tap("Guardar")
        app.until { Backend.records("utils/recordatorios").any { it.get("alias")?.asString == "Llevar copias" && it.get("object_id")?.asString == evento } }
        val saved = Backend.records("utils/recordatorios").first { it.get("alias")?.asString == "Llevar copias" }
        // Both fields are compared as strings.
        assertEquals(listOf("semanal", "2"), listOf(saved.get("frecuencia")?.asString, saved.get("cada")?.asString))
        // The count in the heading shows the recordatorio is listed on the evento.
        app.waitFor("Recordatorios (1)")
        app.waitFor("Llevar copias")
    }

    @Test
    fun planCriterioAddedFromResumenButNotEmpty() {
        val plan = add("desar/planes", "alias" to "Plan de mudanza", "emprendimiento" to emp)
        app.scanQr("abior://plan/$plan")
        // A new plan has no criterios, so the empty message shows first.
        app.waitFor("Sin criterios de aceptacion definidos")
        app.tap("", hasContentDescription("Agregar") and hasClickAction())
        app.waitFor("Nuevo criterio")
        // Crear stays disabled while the criterio text is empty.
        app.compose.onNode(hasText("Crear") and hasAnyAncestor(isDialog())).assertIsNotEnabled()
        app.type("Criterio", "Cajas etiquetadas")
        app.tap("Crear", hasText("Crear") and hasClickAction() and hasAnyAncestor(isDialog()))
        app.until { Backend.records("desar/criterios-aceptacion").any { it.get("alias")?.asString == "Cajas etiquetadas" && it.get("object_id")?.asString == plan } }
        // With one criterio saved, the counter reads 0/1.
        app.waitFor("0/1")
    }

    @Test
    fun pasoAutoConsumirIsStored() {
        val paso = add("desar/procedpasos", "alias" to "Amasar", "auto_consumir" to false)
        app.scanQr("abior://procedpaso/$paso")
        // The switch has no text, so it is found by its toggle semantics.
        app.tap("", isToggleable())
        // auto_consumir started false, so a single tap must store true.
        app.until { field("desar/procedpasos", paso, "auto_consumir") == "true" }
    }

    @Test
    fun pasoPublishedShowsItsVersionAndNotesInTheHistory() {
        val paso = add("desar/procedpasos", "alias" to "Hornear")
        app.scanQr("abior://procedpaso/$paso")
        app.tap("Publicar")
        app.type("Notas de publicacion (opcional)", "Primera receta")
        // The dialog's own Publicar button confirms, apart from the one that opened it.
        app.tap("Publicar", hasText("Publicar") and hasClickAction() and hasAnyAncestor(isDialog()))
        // The first publication is shown as v1.0.0.
        app.waitFor("v1.0.0 (publicada)")
        app.tap("Historial de versiones")
        app.waitFor("Primera receta")
    }

    @Test
    fun ejecucionListedFromTheDrawerIsRetriedAndResumed() {
        val id = add("desar/ejecuciones", "status" to "pendiente", "agente_alias" to "Asistente de compras", "target_model" to "quehacer")
        app.openDrawer()
        app.tap("Ejecutor")
        // Only the clickable row with the agente alias opens the ejecucion.
        app.tap("Asistente de compras", hasText("Asistente de compras") and hasClickAction())
        app.tap("Reintentar")
        // Reintentar moves a pendiente ejecucion to reservado, then Reanudar moves it to en_curso.
        app.until { field("desar/ejecuciones", id, "status") == "reservado" }
        app.tap("Reanudar (después de aprobar/rechazar)")
        app.until { field("desar/ejecuciones", id, "status") == "en_curso" }
    }

    @Test
    fun capacidadSavedCountsForTheUsersGafete() {
        // The gafete to expect is the first one on emp.
        val gafete = Backend.records("perms/gafetes").first { it.get("emprendimiento")?.asString == emp }.get("id").asString
        app.waitFor("Tareas").performClick()
        app.tap("Preparación")
        app.tap("Editar")
        // Saving the editor unchanged is enough to create a capacity record.
        app.tap("Guardar")
        app.waitFor("Total 40h/sem")
        // Takes the newest stored capacity as the one just saved.
        assertEquals(gafete, Backend.records("desar/capacidades-gafete").last().get("gafete")?.asString)
        // After saving, no "Sin capacidad configurada" text is left.
        app.compose.onAllNodesWithText("Sin capacidad configurada").assertCountEquals(0)
    }

    @Test
    fun partialConsumptionTakesWhatIsInStockAndTheInsumosShowIt() {
        val sku = add("logistica/skus", "alias" to "Harina integral", "emprendimiento" to emp)
        // Stock of 3 units while the consumo asks for up to 10, so only part can be taken.
        add("logistica/entradas", "sku" to sku, "cantidad" to 3.0)
        val tarea = add("desar/tareas", "alias" to "Hornear bolillos", "status" to "sin_iniciar", "emprendimiento" to emp)
        val consumo = add("desar/consumos", "alias" to "Harina", "tarea" to tarea, "sku" to sku, "cantidad_max" to 10.0, "status" to "planeado",
            "cantidad_consumida" to 0.0, "emprendimiento" to emp)
        app.scanQr("abior://tarea/$tarea")
        // Confirmar offers consuming what is available, and the button states that amount (3.0).
        app.tap("Confirmar")
        app.tap("Consumir lo disponible (3.0)")
        // The consumo records the 3.0 taken.
        app.until { field("desar/consumos", consumo, "cantidad_consumida") == "3.0" }
        // Entradas 3.0 minus salidas for the sku must be 0.0, so the consumption wrote salidas
        // summing to 3.0.
        assertEquals(0.0, Backend.records("logistica/entradas").filter { it.get("sku")?.asString == sku }.sumOf { it.get("cantidad").asDouble } -
            Backend.records("logistica/salidas").filter { it.get("sku")?.asString == sku }.sumOf { it.get("cantidad").asDouble }, 0.0)
        // The screen marks the consumo as PARCIAL.
        app.waitFor("PARCIAL")
    }
}
