/*
 * Click handler that, when invoked, writes its captured assignment map into the
 * editarAsignacionRonda state.
 */
package art.abior.android.ui.inversiones

import androidx.compose.runtime.MutableState

internal class CasoFondeosAsignacionRonda(
    private val asig: Map<String, Any?>,
    private val editarAsignacionRonda: MutableState<Map<String, Any?>?>,
) : () -> Unit {
    override fun invoke() {
    editarAsignacionRonda.value = asig

    }

}
