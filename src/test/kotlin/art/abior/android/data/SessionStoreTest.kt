/*
 * Checks SessionStore.getOrCreate, which returns the session id kept in the session DataStore. The
 * id must be non-blank, must stay the same across calls, and must be replaced when the stored
 * value is blank.
 */
package art.abior.android.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.core.app.ApplicationProvider
import art.abior.android.Backend
import art.abior.android.data.local.SessionStore
import art.abior.android.data.local.sessionDataStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionStoreTest {
    private lateinit var context: Context

    @Before
    fun reset() {
        // The value is discarded; the line runs only for whatever reading Backend.server sets up.
        Backend.server
        context = ApplicationProvider.getApplicationContext()
        // Kept inside the body because JUnit 4 requires @Before methods to return void, and edit's
        // result would otherwise become the return value.
        runBlocking { context.sessionDataStore.edit { it.clear() } }
    }

    @Test
    fun getOrCreateIsStable() = runBlocking {
        val id = SessionStore.getOrCreate(context)
        assertTrue(id.isNotBlank())
        assertEquals(id, SessionStore.getOrCreate(context))
    }

    @Test
    fun blankStoredIdIsReplaced() = runBlocking {
        // A stored id of one space must not be handed back as is.
        context.sessionDataStore.edit { it[stringPreferencesKey("session_id")] = " " }
        assertTrue(SessionStore.getOrCreate(context).isNotBlank())
    }
}
