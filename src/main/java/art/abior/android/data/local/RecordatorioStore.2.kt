package art.abior.android.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId

/**
 * Preferences file named "recordatorios_alarma"; renaming it orphans data already saved.
 */
internal val Context.recordatorioDataStore: DataStore<Preferences> by preferencesDataStore(name = "recordatorios_alarma")

fun parseIsoToMillis(iso: String): Long {
    // Offset-less timestamps are read in the system zone; unparseable input yields 0.
    return try {
        // Strings with an explicit offset or "Z" are parsed first, so the offset they carry wins
        // over the system zone.
        OffsetDateTime.parse(iso).toInstant().toEpochMilli()
    } catch (_: Exception) {
        try {
            LocalDateTime.parse(iso)
                .atZone(ZoneId.systemDefault())
                .toInstant()
                .toEpochMilli()
        } catch (_: Exception) {
            // Zero doubles as the failure value, so callers cannot tell bad input from the epoch
            // itself.
            0L
        }
    }
}
