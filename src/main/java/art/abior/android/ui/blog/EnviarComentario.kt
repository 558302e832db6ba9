/*
 * Sends a new comment for an article and updates the caller's Compose state from the result. On
 * success it clears the draft and reloads the comments. On 401 or 403 it raises the sign-in
 * dialog, and it reports any other status or exception with a toast.
 */
package art.abior.android.ui.blog

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.ComentarioBlogDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun EnviarComentario(
    context: Context,
    sending: MutableState<Boolean>,
    articuloId: String,
    nuevoComentario: MutableState<String>,
    comentarios: MutableState<List<ComentarioBlogDto>>,
    showAuthDialog: MutableState<Boolean>,
) {
    // The flag is set before the request and cleared in finally, so it returns to false after
    // success, an error status or a thrown exception.
    sending.value = true
    try {
        // The network call runs on the IO dispatcher, and the stored draft is trimmed before
        // sending.
        val resp = withContext(Dispatchers.IO) {
            ApiClient.api.createComentarioBlog(
                mapOf("articulo" to articuloId, "contenido" to nuevoComentario.value.trim())
            )
        }
        if (resp.isSuccessful) {
            nuevoComentario.value = ""
                Toast.makeText(context, "Comentario enviado. Aparecera tras moderacion.", Toast.LENGTH_SHORT).show()
            // Comments are reloaded only after a successful post. Per the toast, the new one may
            // stay hidden until moderated.
            reloadComentarios(articuloId, comentarios)
        } else if (resp.code() == 401 || resp.code() == 403) {
            // Not authenticated or not allowed: ask the user to sign in
            showAuthDialog.value = true
        } else {
                Toast.makeText(context, "No se pudo enviar (${resp.code()})", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            // Exceptions are shown as a toast with their message and are not rethrown.
            Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
        } finally {
        sending.value = false
    }
}
