/*
 * Posts a round assignment on the IO dispatcher and reports the outcome by Toast; only a 2xx
 * response closes the dialog and increments the refresh key.
 */
package art.abior.android.ui.inversiones

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun createAsignacionRondaAction(
    context: Context,
    body: Map<String, Any?>,
    asignarRondaDialogOpen: MutableState<Boolean>,
    internalRefreshKey: MutableState<Int>
) {
    try {
        val resp = withContext(Dispatchers.IO) { createAsignacionRondaCaso(body) }
        if (resp.isSuccessful) {
            Toast.makeText(context, "Ronda asignada", Toast.LENGTH_SHORT).show()
            asignarRondaDialogOpen.value = false; internalRefreshKey.value++
        } else {
            // The error body is cut to 200 characters, and a missing body falls back to "Error";
            // any thrown exception shows its message instead.
            val err = resp.errorBody()?.string()?.take(200) ?: "Error"
            Toast.makeText(context, err, Toast.LENGTH_LONG).show()
        }
    } catch (e: Exception) { Toast.makeText(context, e.message ?: "Error", Toast.LENGTH_LONG).show() }
}
