package art.abior.android.data.local

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first
import java.util.UUID

/**
 * Persistent session id: returns the stored one, or stores and returns a new random UUID.
 */
object SessionStore {

    private val KEY = stringPreferencesKey("session_id")

    suspend fun getOrCreate(context: Context): String {
        val prefs = context.sessionDataStore.data.first()
        val existing = prefs[KEY]
        // A blank stored id counts as absent and gets replaced, not returned.
        if (!existing.isNullOrBlank()) return existing

        val fresh = UUID.randomUUID().toString()
        // Two concurrent first calls can each generate and store a different id; the later write
        // wins.
        context.sessionDataStore.edit { prefs ->
            prefs[KEY] = fresh
        }
        return fresh
    }
}
