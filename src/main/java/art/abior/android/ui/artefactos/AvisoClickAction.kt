/*
 * Adapts an id-taking click callback into a no-argument function that passes this aviso's id.
 */
package art.abior.android.ui.artefactos

import art.abior.android.data.model.AvisoDto

private class AvisoClickAction(
    private val onAvisoClick: (String) -> Unit,
    private val aviso: AvisoDto
) : () -> Unit {
    override fun invoke() { onAvisoClick(aviso.id) }
}
