/*
 * Archives an aviso via the API off the main thread, then shows a Toast and runs onArchived only
 * on success.
 */
package art.abior.android.ui.shared

import android.content.Context
import android.widget.Toast
import art.abior.android.data.api.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// ── archivarAvisoAndNotify — archiva un aviso y notifica el resultado con un Toast ─

suspend fun archivarAvisoAndNotify(
    context: Context,
    onArchived: () -> Unit,
    avisoId: String,
) {
    try {
        // Only the network call runs on the IO dispatcher; the Toasts and callback run back on the
        // caller's context.
        val resp = withContext(Dispatchers.IO) {
            ApiClient.api.archivarAviso(avisoId)
        }
        // A non-successful response shows no Toast and skips onArchived; only a thrown exception
        // shows the error message.
        if (resp.isSuccessful) {
            Toast.makeText(context, "Aviso archivado", Toast.LENGTH_SHORT).show()
            onArchived()
        }
    } catch (_: Exception) {
        Toast.makeText(context, "Error al archivar", Toast.LENGTH_SHORT).show()
    }
}
