/*
 * Invoking calls getArversByArtefacto with the bound artefacto id and the fixed arguments true and
 * 1.
 */
package art.abior.android.ui.artefactos

import art.abior.android.data.api.AbiorApi

internal class ArverRequest(private val api: AbiorApi, private val artefactoId: String) {
    suspend operator fun invoke() = api.getArversByArtefacto(artefactoId, true, 1)
}
