/*
 * Packages a gafete save as a no-argument function object. GuardarAction holds Compose state and
 * forwards each call to guardar. guardar sets saving, then launches a coroutine that builds the
 * body, calls createGafete and reports the result by Toast.
 */
package art.abior.android.ui.agentes

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class GuardarAction(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val seleccionado: MutableState<Map<String, Any>?>,
    private val rolSeleccionado: MutableState<String>,
    private val saving: MutableState<Boolean>,
    private val agenteId: String,
    private val context: Context,
    private val onCreated: () -> Unit
) : () -> Unit {
    override fun invoke() {
        guardar(scope, seleccionado, rolSeleccionado, saving, agenteId, context, onCreated)
    }
}

/**
 * Crea el gafete del agente con el rol elegido, en la entidad o el emprendimiento del gafete
 * delegable seleccionado. Sin selección no hace nada.
 */
private fun guardar(
    scope: CoroutineScope,
    seleccionado: MutableState<Map<String, Any>?>,
    rolSeleccionado: MutableState<String>,
    saving: MutableState<Boolean>,
    agenteId: String,
    context: Context,
    onCreated: () -> Unit,
) {
    // Without a selection it returns before touching saving.
    val sel = seleccionado.value ?: return
    saving.value = true
    scope.launch {
        try {
            val body = buildMap<String, Any> {
                put("agente", agenteId)
                put("rol", rolSeleccionado.value)
                // entidad and emprendimiento are sent only if the selected map has them.
                sel["entidad"]?.let { put("entidad", it) }
                sel["emprendimiento"]?.let { put("emprendimiento", it) }
            }
            // The network call runs on IO, and the Toasts below run back on the scope's context.
            val resp = withContext(Dispatchers.IO) { createGafete(body) }
            if (resp.isSuccessful) {
                Toast.makeText(context, "Gafete creado", Toast.LENGTH_SHORT).show()
                onCreated()
            } else {
                // Error body text is cut to 200 characters, with a fixed fallback message.
                val err = resp.errorBody()?.string()?.take(200) ?: "Error al crear gafete"
                Toast.makeText(context, err, Toast.LENGTH_LONG).show()
            }
        } catch (e: Exception) {
            Toast.makeText(context, e.message ?: "Error", Toast.LENGTH_LONG).show()
        }
        // Placed after the try/catch, so saving clears on success, on an HTTP error or on a caught
        // exception.
        saving.value = false
    }
}
