/*
 * Invoking fetches manuales for the bound artefacto id via getManualesByArtefacto.
 */
package art.abior.android.ui.artefactos

import art.abior.android.data.api.AbiorApi

internal class ManualesRequest(private val api: AbiorApi, private val artefactoId: String) {
    suspend operator fun invoke() = api.getManualesByArtefacto(artefactoId)
}
