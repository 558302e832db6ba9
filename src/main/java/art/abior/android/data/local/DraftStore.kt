package art.abior.android.data.local

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.Gson
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Minimal DataStore-backed store for draft editor form values.
 *
 * Stores a single snapshot per [modelType].
 */
class DraftStore(
    private val context: Context,
) {

    /** Gson instance for serializing the draft blob. */
    private val gson = Gson()

    /** Preferences key holding the draft for [modelType]. */
    private fun draftKey(modelType: String): Preferences.Key<String> =
        stringPreferencesKey("draft_$modelType")

    suspend fun saveDraft(
        modelType: String,
        values: Map<String, String>,
        context: Map<String, String>,
    ) {
        val blob = DraftBlob(
            values = values,
            context = context,
            updatedAt = System.currentTimeMillis(),
        )
        // The parameter named context shadows the property, so this.context is needed to reach the
        // DataStore. Each save replaces the previous snapshot for this modelType.
        this.context.draftDataStore.edit { prefs ->
            prefs[draftKey(modelType)] = gson.toJson(blob)
        }
    }

    suspend fun loadDraft(modelType: String): DraftBlob? {
        // first() reads only the current stored value; a missing key returns null right away.
        val raw = context.draftDataStore.data
            .map { it[draftKey(modelType)] }
            .first() ?: return null
        // A stored blob that fails to parse is reported as no draft rather than thrown to the
        // caller.
        return try {
            gson.fromJson(raw, DraftBlob::class.java)
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Removing an absent key leaves the store unchanged.
     */
    suspend fun clearDraft(modelType: String) {
        context.draftDataStore.edit { prefs ->
            prefs.remove(draftKey(modelType))
        }
    }

    /** The blob serialized as JSON into preferences. */
    data class DraftBlob(
        val values: Map<String, String> = emptyMap(),
        val context: Map<String, String> = emptyMap(),
        val updatedAt: Long = 0L,
    )
}
