/*
 * Builds an authorization request from the chosen device level and the per-actuator levels, sends
 * it on the IO dispatcher, and reports the outcome through a callback and Compose state. A success
 * calls onSaved, while a non-2xx status or a thrown exception writes a message to error.
 */
package art.abior.android.ui.iot

import androidx.compose.runtime.MutableState
import art.abior.android.data.model.IotEstadoActuador
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun guardarAutorizacion(
    actuadores: List<IotEstadoActuador>,
    gafeteId: String,
    onSaved: () -> Unit,
    actuadorNiveles: MutableState<Map<String, String>>,
    dispositivoNivel: MutableState<String>,
    dispositivoId: String,
    error: MutableState<String>,
    saving: MutableState<Boolean>,
) {
    try {
        // An actuator with no entry in actuadorNiveles is sent with a null nivel.
        val actsBody = actuadores.map { act ->
            mapOf(
                "id" to act.id,
                "nivel" to actuadorNiveles.value[act.id],
            )
        }
        val body = mapOf(
            "gafete_agente_id" to gafeteId,
            "dispositivo_nivel" to dispositivoNivel.value,
            "actuadores" to actsBody,
        )
        val resp = withContext(Dispatchers.IO) { autorizarAgente(dispositivoId, body) }
        when {
            resp.isSuccessful -> onSaved()
            else -> error.value = "HTTP ${resp.code()}"
        }
    } catch (e: Exception) {
        error.value = "Error: ${e.message}"
    } finally {
        // Runs on success, on HTTP failure and on exception, so saving always ends false.
        saving.value = false
    }
}
