/*
 * Builds a recurrence-creation body and posts it on the IO dispatcher. On success it reloads the
 * recurrences for the same object and stores the first one in the Compose state. Failures are
 * reported only through toasts, using the server's error text or the exception message, and leave
 * the state untouched.
 */
package art.abior.android.ui.shared

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.RecurrenciaDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun guardarRecurrencia(
    contentTypeModel: String,
    objectId: String,
    frecuencia: String,
    cada: Int,
    fechaInicio: String,
    fechaFin: String,
    context: Context,
    state: MutableState<RecurrenciaDto?>
) {
    try {
        val body = mutableMapOf<String, Any>(
            "content_type_model" to contentTypeModel,
            "object_id" to objectId,
            "frecuencia" to frecuencia,
            "cada" to cada,
            "fecha_inicio" to fechaInicio
        )
        // The end date is optional: a blank string leaves the key out entirely instead of sending
        // an empty value.
        if (fechaFin.isNotBlank()) body["fecha_fin"] = fechaFin

        val resp = withContext(Dispatchers.IO) { crearRecurrencia(body) }
        if (resp.isSuccessful) {
            Toast.makeText(context, "Recurrencia creada", Toast.LENGTH_SHORT).show()
            // refresh
            val rResp = withContext(Dispatchers.IO) { ApiClient.api.getRecurrencias(contentTypeModel, objectId) }
            if (rResp.isSuccessful) {
                // Only the first result is kept, so an empty or missing page sets the state to
                // null.
                val dto = rResp.body()?.results?.firstOrNull()
                state.value = dto
            }
        } else {
            val err = resp.errorBody()?.string()?.take(200) ?: "Error"
            Toast.makeText(context, err, Toast.LENGTH_LONG).show()
        }
    } catch (e: Exception) {
        Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}
