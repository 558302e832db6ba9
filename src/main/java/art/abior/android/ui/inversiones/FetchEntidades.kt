/*
 * Fetches entidades as an untyped, unpaginated list of maps.
 */
package art.abior.android.ui.inversiones

import art.abior.android.data.api.ApiClient
import retrofit2.Response

private suspend fun fetchEntidades(): Response<List<Map<String, Any>>> =
    ApiClient.api.getEntidades()
