/*
 * Sends the received status on an IO thread, then reports the result with a long Toast; only
 * success bumps refreshKey so observers reload.
 */
package art.abior.android.ui.compras

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun receiveOrden(lineasConStock: Int, context: Context, ordenId: String, refreshKey: MutableState<Int>) {
    try {
        // The Toasts below run in the caller's context, so the caller must be on a Looper thread
        // such as Main.
        val resp = withContext(Dispatchers.IO) { updateOrdenStatusRequest(ordenId) }

        if (resp.isSuccessful) {
            // lineasConStock only picks the message: 3 reports three lines, 0 or less the
            // no-change text.
            val message = if (lineasConStock > 0) {
                "Recibida. Inventario actualizado para $lineasConStock linea(s)."
            } else {
                "Recibida (sin cambios en inventario)."
            }

            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
            refreshKey.value++
        } else {
            Toast.makeText(context, "No se pudo actualizar (HTTP ${resp.code()})", Toast.LENGTH_LONG).show()
        }
    } catch (e: Exception) {
        Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_LONG).show()
    }
}
