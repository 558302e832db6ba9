/*
 * Deletes one round-case assignment by id off the main thread, then shows the outcome in a toast.
 * On success it clears the edit target and increments the refresh counter.
 */
package art.abior.android.ui.inversiones

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import art.abior.android.data.api.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun deleteAsignacionRondaCaso(
    context: Context,
    id: String,
    editarAsignacionRondaTarget: MutableState<Map<String, Any?>?>,
    internalRefreshKey: MutableState<Int>
) {
    try {
        val resp = withContext(Dispatchers.IO) { ApiClient.api.deleteAsignacionRondaCaso(id) }
        // A 204 No Content reply is accepted as success.
        if (resp.isSuccessful || resp.code() == 204) {
            Toast.makeText(context, "Asignacion eliminada", Toast.LENGTH_SHORT).show()
            // Clearing the target drops the selection of the assignment that was just deleted.
            editarAsignacionRondaTarget.value = null
            internalRefreshKey.value = internalRefreshKey.value + 1
        } else Toast.makeText(context, "Error", Toast.LENGTH_LONG).show()
    } catch (e: Exception) {
        // A null exception message falls back to the generic "Error" text.
        Toast.makeText(context, e.message ?: "Error", Toast.LENGTH_LONG).show()
    }
}
