/*
 * Builds a minimal acción from the dialog's state fields and posts it on the IO dispatcher. On
 * success it passes the new id to onCreated; otherwise it shows a Toast, and then it clears
 * enviando.
 */
package art.abior.android.ui.inversiones

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// CrearAccionMiniDialogTask.kt — tarea de alta mínima de acción desde el dialog

internal suspend fun crearAccionMiniDialogTask(
    entidadId: String,
    onCreated: (String) -> Unit,
    context: Context,
    alias: MutableState<String>,
    tipo: MutableState<String>,
    serie: MutableState<String>,
    valorNominal: MutableState<String>,
    enviando: MutableState<Boolean>,
) {
    try {
        val body = mutableMapOf<String, Any>(
            "alias" to alias.value.trim(),
            "entidad" to entidadId,
            "tipo" to tipo.value,
        )
        // serie is sent only when it is not blank, so an empty field leaves out the key.
        if (serie.value.isNotBlank()) body.put("serie", serie.value.trim())
        // An unparseable valor nominal is dropped; for example "1,5" gives null and the key is
        // left out.
        valorNominal.value.toDoubleOrNull()?.let { body.put("valor_nominal", it) }
        val resp = withContext(Dispatchers.IO) {
            createAccionRequest(body)
        }
        if (resp.isSuccessful) {
            // A missing id, or one that is not a String, becomes empty and leads to the "Creada,
            // sin id" toast instead of onCreated.
            val newId = resp.body()?.get("id") as? String ?: ""
            if (newId.isNotBlank()) {
                val onCreatedFun: (String) -> Unit = onCreated
                onCreatedFun.invoke(newId)
            } else {
                Toast.makeText(context, "Creada, sin id", Toast.LENGTH_LONG).show()
            }
        } else {
            // The error body is cut to 200 characters to keep the toast short.
            val err = resp.errorBody()?.string()?.take(200) ?: "Error"
            Toast.makeText(context, err, Toast.LENGTH_LONG).show()
        }
    } catch (e: Exception) {
        Toast.makeText(context, e.message ?: "Error", Toast.LENGTH_LONG).show()
    }
    // Reached after success, an error response or a caught exception, so the sending flag is
    // cleared in each of these cases.
    enviando.value = false
}
