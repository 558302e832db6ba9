/*
 * Click handler that passes rondaId to onEditarRondaCompleta, skipping the call when rondaId is
 * empty or whitespace.
 */
package art.abior.android.ui.inversiones

internal class CasoFondeosEditarRondaCompleta(
    private val rondaId: String,
    private val onEditarRondaCompleta: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
    if (rondaId.isNotBlank()) onEditarRondaCompleta(rondaId)

    }

}
