/*
 * Sends the given ids as the arver's componentes field and returns the raw, unchecked update
 * response.
 */
package art.abior.android.ui.artefactos

import art.abior.android.data.api.AbiorApi
import retrofit2.Response

private suspend fun sendArverComponentes(api: AbiorApi, arverId: String, newIds: List<String>): Response<Map<String, Any?>> {
    return api.updateArver(arverId, mapOf("componentes" to newIds))
}
