/*
 * Renames a logo on the server off the main thread, then updates the observed list and reports the
 * outcome with a toast.
 */
package art.abior.android.ui.shared

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import art.abior.android.data.api.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun updateLogoAliasAction(
    context: Context,
    id: String,
    newName: String,
    logosList: MutableState<List<Map<String, Any>>>,
    editingLogoId: MutableState<String?>
) {
    try {
        val api  = ApiClient.api
        withContext(Dispatchers.IO) {
            patchLogoAliasRequest(api, id, newName)
        }
        // Each entry whose id matches is replaced by a copy with the new alias, and the others are
        // kept as they are.
        logosList.value = logosList.value.map { obj ->
            if (obj["id"] as? String == id) obj.toMutableMap().apply { put("alias", newName) } else obj
        }
        Toast.makeText(context, "Nombre actualizado", Toast.LENGTH_SHORT).show()
    } catch (_: Exception) {
        Toast.makeText(context, "Error al actualizar", Toast.LENGTH_SHORT).show()
    }
    // Runs after both success and failure, so the editor always closes.
    editingLogoId.value = null
}
