package art.abior.android.ui.artefactos

import art.abior.android.data.model.AvisoDto

/** Navega al detalle del aviso pulsado. */
internal class AvisoClickAction(
    private val onAvisoClick: (String) -> Unit,
    private val aviso: AvisoDto
) : () -> Unit {
    /**
     * Only the notice id is passed on, so the callback never receives the rest of the notice
     * object.
     */
    override fun invoke() { onAvisoClick(aviso.id) }
}
