/*
 * Checks RecordatorioStore, which keeps reminder alarms under a DataStore key, and
 * parseIsoToMillis, which turns an ISO time into epoch milliseconds. Each test clears the
 * DataStore and makes a new store. The tests cover replacement by id, dropping past or unparseable
 * alarms, and corrupt stored data.
 */
package art.abior.android.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.core.app.ApplicationProvider
import art.abior.android.Backend
import art.abior.android.data.local.RecordatorioAlarma
import art.abior.android.data.local.RecordatorioStore
import art.abior.android.data.local.parseIsoToMillis
import art.abior.android.data.local.recordatorioDataStore
import java.time.OffsetDateTime
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RecordatorioStoreTest {
    private lateinit var context: Context
    private lateinit var store: RecordatorioStore

    @Before
    fun reset() = runBlocking {
        // The value is discarded; the line runs only for whatever reading Backend.server sets up.
        Backend.server
        context = ApplicationProvider.getApplicationContext()
        context.recordatorioDataStore.edit { it.clear() }
        store = RecordatorioStore(context)
    }

    /**
     * Builds alarms whose alias comes from the id, so two calls with the same arguments are equal
     * in the assertions.
     */
    private fun rec(id: String, iso: String) = RecordatorioAlarma(id, "alias-$id", fechaHoraIso = iso)

    @Test
    fun enqueueReplacesSameIdAndRemoveDropsIt() = runBlocking {
        store.enqueue(rec("1", "2099-01-01T10:00:00Z"))
        store.enqueue(rec("2", "2099-01-02T10:00:00Z"))
        store.enqueue(rec("1", "2099-01-03T10:00:00Z"))
        // Re-enqueueing id 1 replaces the old entry and moves it after id 2, so the list holds two
        // entries, not three.
        assertEquals(listOf(rec("2", "2099-01-02T10:00:00Z"), rec("1", "2099-01-03T10:00:00Z")), store.all())
        store.remove("2")
        assertEquals(listOf("1"), store.all().map { it.id })
    }

    @Test
    fun allFutureDropsPastAndUnparseable() = runBlocking {
        // One minute in the past and five minutes ahead, around the time the test runs.
        // OffsetDateTime.toString writes the offset into the string.
        store.enqueue(rec("past", OffsetDateTime.now().minusMinutes(1).toString()))
        store.enqueue(rec("future", OffsetDateTime.now().plusMinutes(5).toString()))
        // Not an ISO time at all, so allFuture must leave it out rather than fail.
        store.enqueue(rec("bad", "mañana"))
        assertEquals(listOf("future"), store.allFuture().map { it.id })
    }

    @Test
    fun unreadableListReadsAsEmpty() = runBlocking {
        // Malformed JSON under pending_alarms must read as an empty list.
        context.recordatorioDataStore.edit { it[stringPreferencesKey("pending_alarms")] = "{oops" }
        assertEquals(emptyList<RecordatorioAlarma>(), store.all())
    }

    @Test
    fun parseIsoToMillisHonoursOffsetElseSystemZone() {
        // Midnight UTC gives this value. The same wall time at +02:00 is two hours, or 7,200,000
        // ms, earlier.
        assertEquals(1_735_689_600_000L, parseIsoToMillis("2025-01-01T00:00:00Z"))
        assertEquals(1_735_682_400_000L, parseIsoToMillis("2025-01-01T00:00:00+02:00"))
        // TimeZone.setDefault changes the whole JVM, so the zone is saved and put back in finally
        // to keep it from leaking into other tests.
        val saved = TimeZone.getDefault()
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("America/Mexico_City"))
            // With no offset in the string the default zone applies. Mexico City is six hours
            // behind UTC here, so the result is 21,600,000 ms after the UTC value.
            assertEquals(1_735_711_200_000L, parseIsoToMillis("2025-01-01T00:00:00"))
        } finally {
            TimeZone.setDefault(saved)
        }
        // Unparseable input gives 0 rather than an exception.
        assertEquals(0L, parseIsoToMillis("mañana"))
    }
}
