/*
 * Checks PendingNotaStore, a queue of notas awaiting upload. An optional drawing's PNG bytes are
 * kept apart from the nota and are reached through pngFor. The tests cover queue order, updates
 * that touch a single entry, and removal taking the drawing with it.
 */
package art.abior.android.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import art.abior.android.Backend
import art.abior.android.data.local.PendingNotaStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PendingNotaStoreTest {
    private lateinit var store: PendingNotaStore

    @Before
    fun reset() = runBlocking {
        // The value is discarded; the line runs only for whatever reading Backend.server sets up.
        Backend.server
        store = PendingNotaStore(ApplicationProvider.getApplicationContext<Context>())
        // Empties the queue by removing each entry, so reset depends on remove working.
        store.current().forEach { store.remove(it.localId) }
    }

    @Test
    fun enqueueAppendsAndKeepsDrawingApart() = runBlocking {
        val plain = store.enqueue("a", "uno")
        val drawn = store.enqueue("b", "dos", "{}", byteArrayOf(1, 2, 3))
        // Entries come back in enqueue order and equal the values enqueue returned.
        assertEquals(listOf(plain, drawn), store.current())
        // A nota enqueued without bytes has no drawing.
        assertNull(store.pngFor(plain))
        assertArrayEquals(byteArrayOf(1, 2, 3), store.pngFor(drawn))
    }

    @Test
    fun updateChangesOnlyTheMatchingNota() = runBlocking {
        val a = store.enqueue("a", "uno")
        val b = store.enqueue("b", "dos")
        store.update(b.localId) { it.copy(retryCount = 1, lastError = "500") }
        // Only the entry with b's localId gets the new retry count and error; a keeps its values
        // and place in the queue.
        assertEquals(listOf(a, b.copy(retryCount = 1, lastError = "500")), store.current())
    }

    @Test
    fun removeDropsNotaAndItsDrawing() = runBlocking {
        val a = store.enqueue("a", "uno", pngBytes = byteArrayOf(9))
        val b = store.enqueue("b", "dos")
        store.remove(a.localId)
        assertEquals(listOf(b), store.current())
        // Looking up the removed nota's drawing gives null, so the PNG goes with the nota.
        assertNull(store.pngFor(a))
    }
}
