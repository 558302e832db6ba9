/*
 * Keeps pending alarm reminders as one Gson-encoded JSON list under a single key of a preferences
 * DataStore. Each change reads the whole list through current(), alters it in memory and rewrites
 * all of it through write(), so enqueue and remove are read-modify-write steps. Reads return
 * either the stored list as it is, or only the entries whose time, converted by parseIsoToMillis,
 * lies after the clock.
 */
package art.abior.android.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class RecordatorioStore(private val context: Context) {

    private val key = stringPreferencesKey("pending_alarms")
    private val gson = Gson()

    /**
     * A missing key reads as an empty JSON array, and malformed JSON or a null parse gives an
     * empty list instead of throwing.
     */
    private suspend fun current(): List<RecordatorioAlarma> {
        val prefs = context.recordatorioDataStore.data
            .map { it[key] ?: "[]" }
            .first()
        return try {
            val type = object : TypeToken<List<RecordatorioAlarma>>() {}.type
            gson.fromJson(prefs, type) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    suspend fun enqueue(rec: RecordatorioAlarma) {
        // Evitar duplicados por id
        val list = current().filter { it.id != rec.id } + rec
        write(list)
    }

    suspend fun remove(id: String) {
        val list = current().filter { it.id != id }
        write(list)
    }

    // Obtener solo alarmas futuras (fecha/hora mayor al momento actual)
    suspend fun allFuture(): List<RecordatorioAlarma> {
        val now = System.currentTimeMillis()
        // Entries whose time fails to parse map to 0, so they are never returned as future.
        return current().filter { parseIsoToMillis(it.fechaHoraIso) > now }
    }

    suspend fun all(): List<RecordatorioAlarma> = current()

    private suspend fun write(list: List<RecordatorioAlarma>) {
        context.recordatorioDataStore.edit { prefs ->
            prefs[key] = gson.toJson(list)
        }
    }
}

/**
 * This is one top-level delegate, so every RecordatorioStore shares the same DataStore file.
 */
internal val Context.recordatorioDataStore: DataStore<Preferences> by preferencesDataStore(name = "recordatorios_alarma")

fun parseIsoToMillis(iso: String): Long {
    // Offset-less timestamps are read in the system zone; unparseable input yields 0.
    return try {
        OffsetDateTime.parse(iso).toInstant().toEpochMilli()
    } catch (_: Exception) {
        try {
            LocalDateTime.parse(iso)
                .atZone(ZoneId.systemDefault())
                .toInstant()
                .toEpochMilli()
        } catch (_: Exception) {
            0L
        }
    }
}
