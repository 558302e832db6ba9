package art.abior.android.ui.artefactos

import art.abior.android.data.model.ModuloDto

/** Navega al detalle del módulo pulsado. */
internal class ModuloClickAction(
    private val onModuloClick: (String) -> Unit,
    private val mod: ModuloDto
) : () -> Unit {
    /**
     * Only the module id is passed on; the callback looks up anything else it needs.
     */
    override fun invoke() { onModuloClick(mod.id) }
}
