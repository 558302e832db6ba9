/*
 * Posts a new condicionante that links one object to a required object, then reloads that object's
 * list from the server into the Compose state. Success, server errors and exceptions are each
 * reported with a Toast.
 */
package art.abior.android.ui.shared

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import art.abior.android.data.model.CondicionanteDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun createCondicionante(
    contentTypeModel: String,
    objectId: String,
    reqCtModel: String,
    reqObjectId: String,
    tipo: String,
    context: Context,
    condicionantes: MutableState<List<CondicionanteDto>>,
) {
    try {
        // Both the target and the required object are identified by a content type model plus an
        // id.
        val body =
            mapOf(
                "content_type_model" to contentTypeModel,
                "object_id" to objectId,
                "req_content_type_model" to reqCtModel,
                "req_object_id" to reqObjectId,
                "tipo" to tipo,
            )
        val resp = withContext(Dispatchers.IO) { postCondicionante(body) }
        if (resp.isSuccessful) {
            Toast.makeText(context, "Condicionante creado", Toast.LENGTH_SHORT).show()
            // Refrescar lista
            val rResp = withContext(Dispatchers.IO) { fetchCondicionantes(contentTypeModel, objectId) }
            if (rResp.isSuccessful) {
                // A successful reload with no body clears the list, and a failed reload leaves it
                // unchanged.
                val newList = rResp.body()?.results ?: emptyList()
                condicionantes.value = newList
            }
        } else {
            // Server error text is cut to 100 characters to keep the toast short.
            Toast.makeText(context, resp.errorBody()?.string()?.take(100) ?: "Error", Toast.LENGTH_LONG).show()
        }
    } catch (e: Exception) {
        Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}
