/*
 * Binds one component to a click callback as a no-argument function.
 */
package art.abior.android.ui.artefactos

import art.abior.android.data.model.ComponenteDto

/** Navega al detalle del componente pulsado. */
internal class ComponenteClickAction(
    private val onComponenteClick: (String) -> Unit,
    private val comp: ComponenteDto
) : () -> Unit {
    /**
     * Passes only the component's id onward.
     */
    override fun invoke() { onComponenteClick(comp.id) }
}
