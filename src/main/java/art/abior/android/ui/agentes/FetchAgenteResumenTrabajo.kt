/*
 * Fetches an agent's work summary as an untyped map, so callers must read its keys themselves.
 */
package art.abior.android.ui.agentes

import art.abior.android.data.api.ApiClient
import retrofit2.Response

internal suspend fun fetchAgenteResumenTrabajo(agenteId: String): Response<Map<String, Any?>> =
    ApiClient.api.getAgenteResumenTrabajo(agenteId)
