package art.abior.android.data.local

import android.content.Context
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

private val Context.pendingDataStore by preferencesDataStore(name = "pending_notas_prefs")

/**
 * Renaming this key leaves any list already saved under the old name unread.
 */
private val PENDING_KEY = stringPreferencesKey("pending_notas_v1")

private val GSON = Gson()

/**
 * Gson needs this token to read the full List<PendingNota> type, because a plain List class loses
 * its element type at runtime.
 */
private val TYPE = object : TypeToken<List<PendingNota>>() {}.type
