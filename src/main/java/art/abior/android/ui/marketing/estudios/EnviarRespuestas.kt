/*
 * Sends survey answers one at a time on the IO dispatcher, reporting success or the error message
 * through Compose state.
 */
package art.abior.android.ui.marketing.estudios

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun enviarRespuestas(
    payload: List<Map<String, Any?>>,
    enviado: MutableState<Boolean>,
    error: MutableState<String?>,
) {
    try {
        payload.forEach { item ->
            withContext(Dispatchers.IO) { postRespuesta(item) }
        }
        // Reached only after every item posted without throwing; an earlier exception skips the
        // rest.
        enviado.value = true
    } catch (e: Exception) {
        error.value = e.message
    }
}
