/*
 * Creates an aportacion by posting body off the main thread, then reports the outcome in a toast.
 * On success it closes the create dialog, clears its ronda preset, bumps localRefreshKey and calls
 * onChanged.
 */
package art.abior.android.ui.inversiones

import android.content.Context
import android.widget.Toast

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun crearAportacion(
    context: Context,
    onChanged: () -> Unit,
    body: Map<String, Any?>,
    crearAportacionAbierto: androidx.compose.runtime.MutableState<Boolean>,
    crearAportacionRondaPreset: androidx.compose.runtime.MutableState<String?>,
    localRefreshKey: androidx.compose.runtime.MutableState<Int>,
) {
    try {
        // withContext resumes on the caller's dispatcher, so the toasts and state writes below run
        // there rather than on IO.
        val resp = withContext(Dispatchers.IO) { createAportacionResponse(body) }
        if (resp.isSuccessful) {
            Toast.makeText(context, "Aportacion creada", Toast.LENGTH_SHORT).show()
            crearAportacionAbierto.value = false
            crearAportacionRondaPreset.value = null
            // Incrementing, for example 3 to 4, gives readers of this state a changed value.
            localRefreshKey.value = localRefreshKey.value + 1
            onChanged()
        } else {
            // The error body is cut to 200 characters; a missing body shows Error.
            val err = resp.errorBody()?.string()?.take(200) ?: "Error"
            Toast.makeText(context, err, Toast.LENGTH_LONG).show()
        }
    } catch (e: Exception) {
        Toast.makeText(context, e.message ?: "Error", Toast.LENGTH_LONG).show()
    }
}
