package art.abior.android.data.local

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class RecordatorioStore(private val context: Context) {

    private val key = stringPreferencesKey("pending_alarms")
    private val gson = Gson()

    /**
     * A missing key reads as an empty list. Unparseable JSON or a null result also gives an empty
     * list, so the next write replaces the bad value.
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
        // The comparison is strict, so a reminder due at exactly the current millisecond is left
        // out.
        return current().filter { parseIsoToMillis(it.fechaHoraIso) > now }
    }

    suspend fun all(): List<RecordatorioAlarma> = current()

    /**
     * This serializes and stores the whole list, replacing the previous value.
     */
    private suspend fun write(list: List<RecordatorioAlarma>) {
        context.recordatorioDataStore.edit { prefs ->
            prefs[key] = gson.toJson(list)
        }
    }
}
