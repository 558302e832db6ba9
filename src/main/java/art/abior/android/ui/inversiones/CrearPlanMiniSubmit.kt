/*
 * Sends a create-plan request built from form state on the IO dispatcher, then reports the
 * outcome: a returned id goes to the callback, otherwise a toast shows the error. The submitting
 * flag is reset after every branch.
 */
package art.abior.android.ui.inversiones

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import art.abior.android.data.api.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun crearPlanMiniSubmit(
    emprendimientoId: String?,
    onCreated: (String) -> Unit,
    context: Context,
    alias: MutableState<String>,
    descBreve: MutableState<String>,
    isSubmitting: MutableState<Boolean>,
) {
    try {
        val body = mutableMapOf("alias" to alias.value)
        // A blank description is left out of the body.
        if (descBreve.value.isNotBlank()) body["desc_breve"] = descBreve.value
        emprendimientoId?.let { body["emprendimiento"] = it }
        val resp = withContext(Dispatchers.IO) {
            with(ApiClient.api) {
                crearPlanRequest(body)
            }
        }
        if (resp.isSuccessful) {
            // A missing or non-string id becomes empty, which shows a toast instead.
            val id = resp.body()?.get("id") as? String ?: ""
            if (id.isNotBlank()) onCreated(id) else Toast.makeText(context, "Creado, pero no devolvio id", Toast.LENGTH_LONG).show()
        } else {
            // Server error text is cut to 200 characters.
            Toast.makeText(context, resp.errorBody()?.string()?.take(200) ?: "Error", Toast.LENGTH_LONG).show()
        }
    } catch (e: Exception) {
        Toast.makeText(context, e.message ?: "Error", Toast.LENGTH_LONG).show()
    }
    // Also runs after a caught exception.
    isSubmitting.value = false
}
