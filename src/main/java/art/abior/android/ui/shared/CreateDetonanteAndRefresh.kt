/*
 * Builds a detonante creation request from its source and target identifiers and sends it on the
 * IO dispatcher. On success it reloads the source object's detonante list into the given Compose
 * state. Each outcome, including thrown exceptions, is reported with a toast.
 */
package art.abior.android.ui.shared

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import art.abior.android.data.model.DetonanteDto

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun createDetonanteAndRefresh(
    contentTypeModel: String,
    objectId: String,
    evento: String,
    accion: String,
    targetCtModel: String,
    targetObjectId: String,
    context: Context,
    detonantes: MutableState<List<DetonanteDto>>
) {
    try {
        val body = mapOf(
            "content_type_model" to contentTypeModel,
            "object_id" to objectId,
            "evento" to evento,
            "accion" to accion,
            "target_content_type_model" to targetCtModel,
            "target_object_id" to targetObjectId
        )
        // Only the network calls run on IO; the toasts and the state write run back in the
        // caller's coroutine context.
        val resp = withContext(Dispatchers.IO) { createDetonante(body) }
        if (resp.isSuccessful) {
            Toast.makeText(context, "Detonante creado", Toast.LENGTH_SHORT).show()
            val r = withContext(Dispatchers.IO) { refetchDetonantes(contentTypeModel, objectId) }
            // A null body clears the list, while a failed refetch keeps the old list unchanged.
            if (r.isSuccessful) detonantes.value = r.body()?.results ?: emptyList()
        } else {
            // Show at most the first 100 characters of the server's error body
            Toast.makeText(context, resp.errorBody()?.string()?.take(100) ?: "Error", Toast.LENGTH_LONG).show()
        }
    } catch (e: Exception) {
        Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}
