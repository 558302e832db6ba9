package art.abior.android.ui.agentes

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Wraps the save action as a plain function so the UI can hold it as a callback. Each call
 * forwards the captured state holders, so guardar reads their values at click time, not at
 * construction.
 */
private class GuardarAction(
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
