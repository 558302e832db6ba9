/*
 * Fetches an entidad by id through the shared ApiClient.api instance, not a passed-in api.
 */
package art.abior.android.ui.emprendimientos

import art.abior.android.data.api.ApiClient
import retrofit2.Response

suspend fun fetchEntidad(eid: String): Response<Map<String, Any>> =
    ApiClient.api.getEntidad(eid)
