/*
 * Deletes a recurrence on the IO dispatcher, then clears the Compose state holding it and shows a
 * confirmation toast.
 */
package art.abior.android.ui.shared

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import art.abior.android.data.model.RecurrenciaDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun eliminarRecurrencia(context: Context, rec: RecurrenciaDto, state: MutableState<RecurrenciaDto?>) {
    // Delete on IO dispatcher
    try {
        withContext(Dispatchers.IO) { deleteRecurrencia(rec) }
    } catch (_: Exception) {
        // Any exception from the request ends here with no message, so the state and the UI stay
        // unchanged.
        return
    }
    try {
        state.value = null
        Toast.makeText(context, "Recurrencia eliminada", Toast.LENGTH_SHORT).show()
    } catch (_: Exception) {
        // ignore
    }
}
