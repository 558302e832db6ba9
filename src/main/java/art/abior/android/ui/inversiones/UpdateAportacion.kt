/*
 * Updates aportacion id with body off the main thread and shows the result in a toast. On success
 * it clears the edit state, bumps localRefreshKey and calls onChanged.
 */
package art.abior.android.ui.inversiones

import android.content.Context
import android.widget.Toast

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun updateAportacion(
    context: Context,
    onChanged: () -> Unit,
    id: String,
    body: Map<String, Any>,
    editarAportacion: androidx.compose.runtime.MutableState<Map<String, Any>?>,
    localRefreshKey: androidx.compose.runtime.MutableState<Int>,
) {
    try {
        val resp = withContext(Dispatchers.IO) { updateAportacionResponse(id, body) }
        if (resp.isSuccessful) {
            Toast.makeText(context, "Aportacion actualizada", Toast.LENGTH_SHORT).show()
            // Setting the edit state to null is the only step that ends editing.
            editarAportacion.value = null
            localRefreshKey.value = localRefreshKey.value + 1
            onChanged()
        } else {
            // On failure the edit state stays set, and the error text is capped at 200 characters.
            val err = resp.errorBody()?.string()?.take(200) ?: "Error"
            Toast.makeText(context, err, Toast.LENGTH_LONG).show()
        }
    } catch (e: Exception) {
        Toast.makeText(context, e.message ?: "Error", Toast.LENGTH_LONG).show()
    }
}
