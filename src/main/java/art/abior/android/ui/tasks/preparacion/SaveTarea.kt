/*
 * Saves an edited task by sending only its changed fields to the API on the IO dispatcher, with
 * the shared saving flag set while the request runs; onSaved runs only after a successful
 * response, and failures are shown as long toasts.
 */
package art.abior.android.ui.tasks.preparacion

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.PreparacionTareaPendienteDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun saveTarea(
    tarea: PreparacionTareaPendienteDto,
    original: TareaDraft,
    draft: MutableState<TareaDraft>,
    isSaving: MutableState<Boolean>,
    ctx: Context,
    onSaved: () -> Unit,
) {
    isSaving.value = true
    try {
        val d = draft.value
        // Only the fields that changed since the original are sent
        val patch = d.diff(original)
        // An empty diff sends no request, so onSaved is not called.
        if (patch.isNotEmpty()) {
            val r = withContext(Dispatchers.IO) { ApiClient.api.updateTarea(tarea.id, patch) }
            // An error response shows at most 200 characters of its body, or "Error" with the
            // status code when there is no body.
            if (r.isSuccessful) onSaved()
            else Toast.makeText(ctx, r.errorBody()?.string()?.take(200) ?: "Error ${r.code()}", Toast.LENGTH_LONG).show()
        }
    } catch (e: Exception) {
        Toast.makeText(ctx, e.message ?: "Error", Toast.LENGTH_LONG).show()
    }
    // Reached after success, a failed response or a caught exception.
    isSaving.value = false
}
