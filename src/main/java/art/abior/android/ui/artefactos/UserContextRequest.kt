/*
 * Invoking fetches the user context through api.getUserContext, with no id.
 */
package art.abior.android.ui.artefactos

import art.abior.android.data.api.AbiorApi

internal class UserContextRequest(private val api: AbiorApi) {
    suspend operator fun invoke() = api.getUserContext()
}
