/*
 * Fetches one station as an untyped string-keyed map through the shared ApiClient.
 */
package art.abior.android.ui.estaciones

import art.abior.android.data.api.ApiClient
import retrofit2.Response

internal suspend fun fetchEstacion(estacionId: String): Response<Map<String, Any>> =
    ApiClient.api.getEstacion(estacionId)
