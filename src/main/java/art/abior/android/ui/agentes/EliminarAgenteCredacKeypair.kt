/*
 * Deletes an agent's credac keypair; the response body is an untyped map with string keys.
 */
package art.abior.android.ui.agentes

import art.abior.android.data.api.ApiClient
import retrofit2.Response

internal suspend fun eliminarAgenteCredacKeypair(agenteId: String): Response<Map<String, Any?>> =
    ApiClient.api.deleteAgenteCredacKeypair(agenteId)
