/*
 * Click handler that opens contribution creation preset to one round. It first stores rondaId in
 * crearAportacionRondaPreset, then sets crearAportacionAbierto to true.
 */
package art.abior.android.ui.inversiones

import androidx.compose.runtime.MutableState

internal class CasoFondeosCrearAportacion(
    private val rondaId: String,
    private val crearAportacionRondaPreset: MutableState<String?>,
    private val crearAportacionAbierto: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
    crearAportacionRondaPreset.value = rondaId
    crearAportacionAbierto.value = true

    }

}
