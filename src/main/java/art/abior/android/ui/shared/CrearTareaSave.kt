/*
 * Builds a create-task request from form state, sends it on the IO dispatcher and reports the
 * result. Success passes the new id to onCreated and dismisses, while an error response or
 * exception shows a Toast instead. isSaving is only cleared here, never set.
 */
package art.abior.android.ui.shared

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.CreateTareaRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun crearTareaSave(
    isPlanMode: Boolean,
    quehacerId: String?,
    onDismiss: () -> Unit,
    context: Context,
    selectedQuehacer: MutableState<String>,
    emprendimientoId: String,
    alias: MutableState<String>,
    status: MutableState<String>,
    fechaLimite: MutableState<String>,
    asignadoAId: MutableState<String?>,
    onCreated: (String) -> Unit,
    isSaving: MutableState<Boolean>
) {
    try {
        // In plan mode the id comes from the selected state; otherwise a null quehacerId makes !!
        // throw, and the catch below shows that as a Toast.
        val qId = if (isPlanMode) selectedQuehacer.value else quehacerId!!
        val resp = withContext(Dispatchers.IO) {
            ApiClient.api.createTarea(
                CreateTareaRequest(
                    alias = alias.value.trim(),
                    quehacer = qId,
                    status = status.value,
                    emprendimiento = emprendimientoId,
                    fechaLimite = fechaLimite.value.ifBlank { null },
                    asignadoA = asignadoAId.value,
                )
            )
        }
        if (resp.isSuccessful) {
            // A successful response with no body or id still dismisses, but skips onCreated.
            resp.body()?.id?.let { onCreated(it) }
            onDismiss()
        } else {
            // The error body is cut to 120 characters; without one the text falls back to the
            // status code, e.g. "Error 500".
            val errBody = resp.errorBody()?.string()?.take(120) ?: "Error ${resp.code()}"
            Toast.makeText(context, "Error: $errBody", Toast.LENGTH_LONG).show()
        }
    } catch (e: Exception) {
        Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_LONG).show()
    } finally {
        // The saving flag is cleared on every exit path, including cancellation.
        isSaving.value = false
    }
}
