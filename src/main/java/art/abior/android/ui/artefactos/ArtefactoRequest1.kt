/*
 * Calling the object fetches the bound artefacto id through api.getArtefacto.
 */
package art.abior.android.ui.artefactos

import art.abior.android.data.api.AbiorApi

internal class ArtefactoRequest1(private val api: AbiorApi, private val artefactoId: String) {
    suspend operator fun invoke() = api.getArtefacto(artefactoId)
}
