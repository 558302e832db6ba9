/*
 * Deletes a round assignment through the API on the IO dispatcher, following the same flow as the
 * update: success resets the edit state, bumps the refresh key and calls onChanged, while failures
 * only show a toast.
 */
package art.abior.android.ui.inversiones

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import art.abior.android.data.api.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun eliminarAsignacionRonda(context: Context, onChanged: () -> Unit, id: String, editarAsignacionRonda: MutableState<Map<String, Any>?>, localRefreshKey: MutableState<Int>) {
    try {
        val resp = withContext(Dispatchers.IO) { ApiClient.api.deleteAsignacionRondaCaso(id) }
        // Success if either check passes; otherwise up to 200 characters of the error body, or
        // "Error", is shown.
        if (resp.isSuccessful || resp.code() == 204) {
            Toast.makeText(context, "Asignacion eliminada", Toast.LENGTH_SHORT).show()
            setEditarAsignacionRonda(editarAsignacionRonda, null)
            // State is reset before onChanged runs, so the callback sees the cleared editor and
            // the new key.
            setLocalRefreshKey(localRefreshKey, getLocalRefreshKey(localRefreshKey) + 1)
            onChanged()
        } else Toast.makeText(context, resp.errorBody()?.string()?.take(200) ?: "Error", Toast.LENGTH_LONG).show()
    } catch (e: Exception) { Toast.makeText(context, e.message ?: "Error", Toast.LENGTH_LONG).show() }
}
