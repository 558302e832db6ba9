/*
 * Gives every Context a Preferences DataStore named "session", through which SessionStore reads
 * and writes the session id.
 */
package art.abior.android.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

internal val Context.sessionDataStore: DataStore<Preferences> by preferencesDataStore(name = "session")
