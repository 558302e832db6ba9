/*
 * Posts the body with createAportacion on the IO dispatcher and reports the outcome in a Toast.
 * Success also sets crearAportacion to false and bumps refreshKey; an error response or thrown
 * exception only shows a message.
 */
package art.abior.android.ui.inversiones

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import art.abior.android.data.api.ApiClient

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Submits a new aportacion and, on success, hides the form and refreshes the list.
 */
internal suspend fun crearAportacionJob(
    context: Context,
    body: Map<String, Any>,
    crearAportacion: MutableState<Boolean>,
    refreshKey: MutableState<Int>,
) {
    try {
        val resp = withContext(Dispatchers.IO) { ApiClient.api.createAportacion(body) }
        if (resp.isSuccessful) {
            Toast.makeText(context, "Aportacion creada", Toast.LENGTH_SHORT).show()
            crearAportacion.value = false
            // Incrementing gives refreshKey a new value on every success, so its readers always
            // see a change.
            refreshKey.value++
        } else {
            // Error text is cut to 200 characters, with "Error" when no body is present.
            val err = resp.errorBody()?.string()?.take(200) ?: "Error"
            Toast.makeText(context, err, Toast.LENGTH_LONG).show()
        }
    } catch (e: Exception) {
        Toast.makeText(context, e.message ?: "Error", Toast.LENGTH_LONG).show()
    }
}
