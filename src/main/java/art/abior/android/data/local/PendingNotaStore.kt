/*
 * Keeps a queue of pending notes as a JSON list in one DataStore preference, with any PNG drawing
 * saved as a file in an app-private folder. Reads go through observeAll, which decodes the list on
 * each emission. Writes go through mutate, which decodes, transforms and re-encodes the list
 * inside one edit. enqueue writes the PNG before adding the entry, and remove deletes the file
 * before dropping it.
 */
package art.abior.android.data.local

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

private val Context.pendingDataStore by preferencesDataStore(name = "pending_notas_prefs")

private val PENDING_KEY = stringPreferencesKey("pending_notas_v1")

private val GSON = Gson()

/**
 * Gson needs this token to rebuild a typed List<PendingNota>, since the generic type is erased at
 * runtime.
 */
private val TYPE = object : TypeToken<List<PendingNota>>() {}.type

class PendingNotaStore(private val context: Context) {

    /**
     * The folder is created on first access, before any PNG is written or read.
     */
    private val pendingDir by lazy {
        File(context.filesDir, "pending_dibujos").apply { mkdirs() }
    }

    fun observeAll(): Flow<List<PendingNota>> {
        return context.pendingDataStore.data.map { prefs ->
            val raw = prefs[PENDING_KEY] ?: return@map emptyList()
            // Stored text that fails to parse yields an empty list, so the flow does not fail.
            runCatching { GSON.fromJson<List<PendingNota>>(raw, TYPE) }.getOrNull() ?: emptyList()
        }
    }

    suspend fun current(): List<PendingNota> = observeAll().first()

    suspend fun enqueue(
        alias: String,
        contenido: String,
        dibujoMetadataJson: String? = null,
        pngBytes: ByteArray? = null
    ): PendingNota {
        val localId = UUID.randomUUID().toString()
        // Only the name "<localId>.png" is stored; the path is rebuilt against pendingDir when
        // needed. Without bytes, dibujoFileName stays null.
        val dibujoFileName = pngBytes?.let { bytes ->
            val file = File(pendingDir, "$localId.png")
            file.writeBytes(bytes)
            file.name
        }
        val created = PendingNota(
            localId = localId,
            alias = alias,
            contenido = contenido,
            createdAtIso = OffsetDateTime.now(ZoneOffset.UTC).toString(),
            dibujoMetadataJson = dibujoMetadataJson,
            dibujoFileName = dibujoFileName
        )
        // Read and save run inside one edit transaction, so concurrent enqueue, update or remove
        // calls cannot overwrite each other's change.
        mutate { it + created }
        return created
    }

    suspend fun update(localId: String, transform: (PendingNota) -> PendingNota) {
        // An unknown localId leaves the list as it was.
        mutate { list -> list.map { nota -> if (nota.localId == localId) transform(nota) else nota } }
    }

    suspend fun remove(localId: String) {
        // If no entry matches, no file is deleted. A failed delete is ignored.
        val item = current().firstOrNull { it.localId == localId }
        item?.dibujoFileName?.let { fileName ->
            runCatching { File(pendingDir, fileName).delete() }
        }
        // Filters inside the edit transaction rather than reusing the first read, so the filter
        // runs on the latest stored state.
        mutate { list -> list.filter { it.localId != localId } }
    }

    suspend fun pngFor(item: PendingNota): ByteArray? {
        val fileName = item.dibujoFileName ?: return null
        val file = File(pendingDir, fileName)
        // Returns null once remove has deleted the file.
        return if (file.exists()) file.readBytes() else null
    }

    private suspend fun mutate(transform: (List<PendingNota>) -> List<PendingNota>) {
        context.pendingDataStore.edit { prefs ->
            val raw = prefs[PENDING_KEY]
            val items = raw?.let { runCatching { GSON.fromJson<List<PendingNota>>(it, TYPE) }.getOrNull() }
                ?: emptyList()
            // An absent or unreadable value reaches transform as an empty list, so the next write
            // replaces it.
            prefs[PENDING_KEY] = GSON.toJson(transform(items), TYPE)
        }
    }
}
