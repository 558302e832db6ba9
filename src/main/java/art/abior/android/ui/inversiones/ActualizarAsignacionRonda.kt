/*
 * Sends an update for one round assignment on the IO dispatcher, then on success clears the edit
 * state, bumps a refresh counter and calls onChanged; failures and exceptions only show a toast.
 */
package art.abior.android.ui.inversiones

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import art.abior.android.data.api.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun actualizarAsignacionRonda(context: Context, onChanged: () -> Unit, id: String, body: Map<String, Any>, editarAsignacionRonda: MutableState<Map<String, Any>?>, localRefreshKey: MutableState<Int>) {
    try {
        // Only the network call runs on IO; the toasts and state writes after it run on the
        // caller's dispatcher.
        val resp = withContext(Dispatchers.IO) { ApiClient.api.updateAsignacionRondaCaso(id, body) }
        if (resp.isSuccessful) {
            Toast.makeText(context, "Asignacion actualizada", Toast.LENGTH_SHORT).show()
            setEditarAsignacionRonda(editarAsignacionRonda, null)
            // Incrementing changes the key, e.g. from 3 to 4, so anything keyed on it sees a new
            // value.
            setLocalRefreshKey(localRefreshKey, getLocalRefreshKey(localRefreshKey) + 1)
            onChanged()
        } else Toast.makeText(context, resp.errorBody()?.string()?.take(200) ?: "Error", Toast.LENGTH_LONG).show()
    } catch (e: Exception) { Toast.makeText(context, e.message ?: "Error", Toast.LENGTH_LONG).show() }
}
