/*
 * Deletes one contribution through deleteAportacionResponse on the IO dispatcher and, if the
 * response is accepted, shows a success toast, clears the edit state, increments the refresh key
 * and calls onChanged.
 */
package art.abior.android.ui.inversiones

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun eliminarAportacion(
    context: Context,
    onChanged: () -> Unit,
    id: String,
    editarAportacion: MutableState<Map<String, Any>?>,
    localRefreshKey: MutableState<Int>,
) {
    try {
        val resp = withContext(Dispatchers.IO) { deleteAportacionResponse(id) }
        // The early return leaves the edit state and refresh key unchanged on failure, and the
        // shown error text is cut to 200 characters.
        if (!resp.isSuccessful && resp.code() != 204) {
            Toast.makeText(context, resp.errorBody()?.string()?.take(200) ?: "Error", Toast.LENGTH_LONG).show()
            return
        }
        Toast.makeText(context, "Aportacion eliminada", Toast.LENGTH_SHORT).show()
        setEditarAportacion(editarAportacion, null)
        setLocalRefreshKey(localRefreshKey, getLocalRefreshKey(localRefreshKey) + 1)
        onChanged()
    } catch (e: Exception) {
        // Exceptions from the call show their message, or "Error" if it has none, and change no
        // state.
        Toast.makeText(context, e.message ?: "Error", Toast.LENGTH_LONG).show()
    }
}
