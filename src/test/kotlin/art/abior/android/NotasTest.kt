package art.abior.android

import android.content.Context
import android.net.ConnectivityManager
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ApplicationProvider
import art.abior.android.data.local.PendingNotaStore
import art.abior.stubs.fail
import art.abior.stubs.obj
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Notas: the list and the editors, edit conflicts, the offline queue and the pizarrón. */
@RunWith(RobolectricTestRunner::class)
class NotasTest {
    @get:Rule val app = AbiorAppRule()

    /**
     * single throws unless exactly one nota has the id.
     */
    private fun nota(id: String) = Backend.records("desar/notas").single { it.get("id").asString == id }
    private fun addNota(alias: String, contenido: String) = Backend.add("desar/notas", obj("alias" to alias, "contenido" to contenido)).get("id").asString

    /** Opens the Create tab's notas list, waits for [listed] in it and opens [alias] in the editor. */
    private fun openFromList(alias: String, vararg listed: String) {
        app.compose.onNodeWithContentDescription("Ver lista").performClick()
        // Waits for the scrollable list, then scrolls to each expected title in turn, which fails
        // if any of them is not in the list.
        app.compose.waitUntil(10_000) { app.compose.onAllNodes(hasScrollToNodeAction()).fetchSemanticsNodes().isNotEmpty() }
        (listed.toList() + alias).forEach { app.compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(it)) }
        app.compose.onNodeWithText(alias).performClick()
        // The editor counts as ready once its title field holds the alias.
        app.compose.waitUntil(10_000) { app.compose.onAllNodes(hasSetTextAction() and hasText(alias)).fetchSemanticsNodes().isNotEmpty() }
    }

    /** Renames the nota on the stand-in while the app is in the background, then brings the app back. */
    private fun changeElsewhereAndComeBack(id: String, alias: String) {
        // STARTED takes the activity out of the resumed state; the record is patched directly in
        // the server's store under its lock, and the tests expect the conflict dialog after the
        // return to RESUMED.
        app.compose.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        synchronized(Backend.server.lock) { Backend.server.store.patch("desar/notas", id, obj("alias" to alias)) }
        app.compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
    }

    private fun retitle(alias: String) = app.compose.onNode(hasText("Título") and hasSetTextAction()).performTextReplacement(alias)

    @Test
    fun theListOpensAStoredNotaForEditAndItsEditIsSaved() {
        val id = addNota("Receta", "<p>Harina</p>")
        addNota("Pendientes", "<p>Llamar</p>")
        openFromList("Receta", "Pendientes")
        retitle("Receta de pan")
        app.compose.onNodeWithText("Guardar").performClick()
        app.compose.waitUntil(10_000) { nota(id).get("alias").asString == "Receta de pan" }
        // The content must come back unchanged, so a title edit does not rewrite the HTML.
        assertEquals("<p>Harina</p>", nota(id).get("contenido").asString)
    }

    @Test
    fun aNotaLinkOpensTheNotaEditorThatSavesIt() {
        val id = addNota("Compras", "Pan")
        app.scanQr("abior://nota/$id")
        app.compose.waitUntil(10_000) { app.compose.onAllNodes(hasSetTextAction() and hasText("Compras")).fetchSemanticsNodes().isNotEmpty() }
        app.compose.onNode(hasSetTextAction() and hasText("Compras")).performTextReplacement("Compras del lunes")
        // This editor saves through its Enviar button instead of Guardar.
        app.compose.onNodeWithContentDescription("Enviar").performClick()
        app.compose.waitUntil(10_000) { nota(id).get("alias").asString == "Compras del lunes" }
    }

    @Test
    fun aNotaChangedElsewhereOpensTheConflictDialogAndMyVersionIsSavedAsNew() {
        val id = addNota("Viaje", "<p>Oaxaca</p>")
        openFromList("Viaje")
        retitle("Viaje largo")
        changeElsewhereAndComeBack(id, "Viaje corto")
        app.waitFor("Conflicto al guardar")
        app.compose.onNodeWithText("Guardar mi versión como nueva nota").performClick()
        // My unsaved title comes back as a new nota with " (mi versión)" appended, while the
        // editor switches to the server's title.
        app.compose.waitUntil(10_000) { Backend.records("desar/notas").any { it.get("alias")?.asString == "Viaje largo (mi versión)" } }
        app.compose.waitUntil(10_000) { app.compose.onAllNodes(hasSetTextAction() and hasText("Viaje corto")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun reloadingTheServerVersionTakesItAndKeepingMineIsNotAskedAgainAndSavesMine() {
        val id = addNota("Agenda", "<p>Lunes</p>")
        openFromList("Agenda")
        retitle("Agenda mía")
        changeElsewhereAndComeBack(id, "Agenda suya")
        // Reloading replaces my title with the server's; the title is then changed again so that a
        // second conflict arises.
        app.waitFor("Recargar la del servidor").performClick()
        app.compose.waitUntil(10_000) { app.compose.onAllNodes(hasSetTextAction() and hasText("Agenda suya")).fetchSemanticsNodes().isNotEmpty() }
        retitle("Agenda mía")
        changeElsewhereAndComeBack(id, "Agenda de otro")
        app.waitFor("Quedarme con mi versión").performClick()
        // A further pause and resume after choosing to keep mine must not raise the dialog again.
        app.compose.activityRule.scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        app.compose.onNodeWithText("Guardar").performClick()
        app.compose.waitUntil(10_000) { nota(id).get("alias").asString == "Agenda mía" }
        // Checked after the save, so neither the extra resume nor the save brought the dialog
        // back.
        assertTrue(app.compose.onAllNodes(hasText("Conflicto al guardar")).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun aNotaSavedOfflineIsQueuedAndSentWhenTheConnectionReturns() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val manager = context.getSystemService(ConnectivityManager::class.java)!!
        // The shadow ConnectivityManager drops the network: active network info is cleared and
        // every registered callback is told the network was lost; the original network and info
        // are kept for restoring.
        val cm = shadowOf(manager)
        val network = manager.activeNetwork
        val info = manager.activeNetworkInfo
        cm.setActiveNetworkInfo(null)
        cm.networkCallbacks.forEach { it.onLost(network!!) }
        app.type("Título", "Nota sin red")
        app.compose.onNodeWithText("Guardar").performClick()
        app.waitFor("Sin internet")
        // With no network the save lands in PendingNotaStore and not on the server.
        assertTrue(runBlocking { PendingNotaStore(context).current() }.any { it.alias == "Nota sin red" })
        assertTrue(Backend.records("desar/notas").none { it.get("alias")?.asString == "Nota sin red" })
        cm.setActiveNetworkInfo(info)
        cm.networkCallbacks.forEach { it.onAvailable(network!!) }
        // Restoring the info and calling onAvailable must make the queue send the nota and then
        // drop it from the queue.
        app.compose.waitUntil(10_000) { Backend.records("desar/notas").any { it.get("alias")?.asString == "Nota sin red" } }
        app.compose.waitUntil(10_000) { runBlocking { PendingNotaStore(context).current() }.none { it.alias == "Nota sin red" } }
    }

    @Test
    fun aQueuedNotaWhoseDrawingFailsOnceIsCreatedOnceAndGetsItsDrawing() {
        val store = PendingNotaStore(ApplicationProvider.getApplicationContext())
        // Keeps the current after-patch hook for notas so it can be put back; getValue throws if
        // none is registered.
        val notaUpdated = Backend.server.afterPatch.getValue("desar/notas")
        // Every PATCH to notas now fails with 500, and the wait below requires the queued item to
        // record one retry.
        synchronized(Backend.server.lock) { Backend.server.afterPatch["desar/notas"] = { _, _, _ -> fail(500, "Sin espacio") } }
        try {
            // Queues a nota titled Plano del local with drawing metadata {} and three bytes of
            // drawing data.
            runBlocking { store.enqueue("Plano del local", "", "{}", byteArrayOf(1, 2, 3)) }
            app.until { runBlocking { store.current() }.any { it.alias == "Plano del local" && it.retryCount == 1 } }
        } finally {
            synchronized(Backend.server.lock) { Backend.server.afterPatch["desar/notas"] = notaUpdated }
        }
        // With the hook restored the retry must finish and drain the queue; exactly one nota with
        // the title means the retry did not create it twice, and its dibujo_png must point under
        // /media/.
        app.until { runBlocking { store.current() }.none { it.alias == "Plano del local" } }
        val sent = Backend.records("desar/notas").filter { it.get("alias")?.asString == "Plano del local" }
        assertEquals(1, sent.size)
        assertTrue(sent.single().get("dibujo_png")?.asString.orEmpty().contains("/media/"))
    }

    @Test
    fun aDrawingWithTwoShapesIsSavedWithItsNotaAndLoadedBack() {
        // Returns the layer ids of the Croquis nota's drawing, or an empty list when it has no
        // metadata or layers.
        fun layers() = Backend.records("desar/notas").single { it.get("alias")?.asString == "Croquis" }
            .getAsJsonObject("dibujo_metadata")?.getAsJsonArray("layers")?.map { it.asJsonObject.get("id").asString }.orEmpty()
        app.waitFor("Añadir dibujo").performClick()
        app.waitFor("Rectángulo").performClick()
        app.compose.onNodeWithText("Círculo").performClick()
        app.compose.onNodeWithContentDescription("Guardar").performClick()
        app.waitFor("Dibujo adjunto")
        app.type("Título", "Croquis")
        app.compose.onNodeWithText("Guardar").performClick()
        // A rectangle and a circle give two layers.
        app.compose.waitUntil(10_000) { Backend.records("desar/notas").any { it.get("alias")?.asString == "Croquis" } && layers().size == 2 }
        val saved = layers()
        // The save ends when its message goes; the list opens after it.
        app.compose.mainClock.advanceTimeBy(10_000)
        app.compose.waitUntil(10_000) { app.compose.onAllNodes(hasContentDescription("Ver lista") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        openFromList("Croquis")
        app.waitFor("Dibujo adjunto").performClick()
        app.waitFor("Triángulo").performClick()
        app.compose.onNodeWithContentDescription("Guardar").performClick()
        app.compose.onNodeWithText("Guardar").performClick()
        // Adding a triangle after reopening gives three layers, and the first two keep their ids
        // and their order.
        app.compose.waitUntil(10_000) { layers().size == 3 }
        assertEquals(saved, layers().take(2))
    }
}
