/*
 * Checks DraftStore, which keeps one form draft per model type, holding field values and context
 * maps. Each test starts from an empty draft DataStore and a new DraftStore. The tests cover the
 * latest save winning, clearing one type at a time, and unreadable stored data.
 */
package art.abior.android.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.core.app.ApplicationProvider
import art.abior.android.Backend
import art.abior.android.data.local.DraftStore
import art.abior.android.data.local.draftDataStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DraftStoreTest {
    private lateinit var context: Context
    private lateinit var store: DraftStore

    @Before
    fun reset() = runBlocking {
        // The value is discarded; the line runs only for whatever reading Backend.server sets up.
        Backend.server
        context = ApplicationProvider.getApplicationContext()
        // The drafts DataStore is reached through the context, so it is cleared here to stop
        // drafts leaking from one test into the next.
        context.draftDataStore.edit { it.clear() }
        store = DraftStore(context)
    }

    @Test
    fun draftsAreKeptPerModelTypeAndLatestSaveWins() = runBlocking {
        store.saveDraft("nota", mapOf("titulo" to "uno"), mapOf("alias" to "x"))
        store.saveDraft("tarea", mapOf("titulo" to "otra"), emptyMap())
        // The second save for nota replaces both its values and its context. The tarea draft saved
        // in between stays untouched.
        store.saveDraft("nota", mapOf("titulo" to "dos"), mapOf("alias" to "y"))
        val nota = store.loadDraft("nota")!!
        assertEquals(mapOf("titulo" to "dos"), nota.values)
        assertEquals(mapOf("alias" to "y"), nota.context)
        assertEquals(mapOf("titulo" to "otra"), store.loadDraft("tarea")!!.values)
        // A type that was never saved loads as null.
        assertNull(store.loadDraft("compra"))
    }

    @Test
    fun clearDraftRemovesOnlyThatModelType() = runBlocking {
        store.saveDraft("nota", mapOf("a" to "1"), emptyMap())
        store.saveDraft("tarea", mapOf("b" to "2"), emptyMap())
        store.clearDraft("nota")
        assertNull(store.loadDraft("nota"))
        assertEquals(mapOf("b" to "2"), store.loadDraft("tarea")!!.values)
    }

    @Test
    fun unreadableDraftLoadsAsNone() = runBlocking {
        // Writes text that is not JSON under draft_nota, the key the test expects
        // loadDraft("nota") to read; the load must give null rather than throw.
        context.draftDataStore.edit { it[stringPreferencesKey("draft_nota")] = "not json" }
        assertNull(store.loadDraft("nota"))
    }
}
