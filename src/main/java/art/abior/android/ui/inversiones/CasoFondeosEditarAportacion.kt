/*
 * Click handler that stores the captured contribution map ap in editarAportacion, the same effect
 * as a row click in CasoFondeosAportacionesList.
 */
package art.abior.android.ui.inversiones

import androidx.compose.runtime.MutableState

internal class CasoFondeosEditarAportacion(
    private val ap: Map<String, Any?>,
    private val editarAportacion: MutableState<Map<String, Any?>?>,
) : () -> Unit {
    override fun invoke() {
    editarAportacion.value = ap

    }

}
