/*
 * Updates a round assignment by id; the overload with UI state runs the call on the IO dispatcher,
 * clears the edit target and increments the refresh key on a 2xx response, and otherwise shows the
 * error text in a Toast.
 */
package art.abior.android.ui.inversiones

import art.abior.android.data.api.ApiClient
import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Returns the raw response; the UI overload below calls the API directly rather than through this
 * one.
 */
private suspend fun updateAsignacionRondaCaso(id: String, body: Map<String, Any>) =
    ApiClient.api.updateAsignacionRondaCaso(id, body)

private suspend fun updateAsignacionRondaCaso(
    context: Context,
    id: String,
    body: Map<String, Any>,
    editarAsignacionRondaTarget: MutableState<Map<String, Any?>?>,
    internalRefreshKey: MutableState<Int>
) {
    try {
        val resp = withContext(Dispatchers.IO) { ApiClient.api.updateAsignacionRondaCaso(id, body) }
        if (resp.isSuccessful) {
            Toast.makeText(context, "Asignacion actualizada", Toast.LENGTH_SHORT).show()
            editarAsignacionRondaTarget.value = null
            internalRefreshKey.value = internalRefreshKey.value + 1
        } else {
            val err = resp.errorBody()?.string()?.take(200) ?: "Error"
            Toast.makeText(context, err, Toast.LENGTH_LONG).show()
        }
    } catch (e: Exception) {
        Toast.makeText(context, e.message ?: "Error", Toast.LENGTH_LONG).show()
    }
}
