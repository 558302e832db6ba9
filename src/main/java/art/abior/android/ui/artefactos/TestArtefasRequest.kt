/*
 * Invoking calls getTestArtefasByArtefacto with the bound artefacto id and returns its result.
 */
package art.abior.android.ui.artefactos

import art.abior.android.data.api.AbiorApi

internal class TestArtefasRequest(private val api: AbiorApi, private val artefactoId: String) {
    suspend operator fun invoke() = api.getTestArtefasByArtefacto(artefactoId)
}
