/*
 * Returns the raw Retrofit response for one procedPaso fetched by id.
 */
package art.abior.android.ui.tasks

import art.abior.android.data.api.ApiClient
import retrofit2.Response

suspend fun fetchProcedPaso(procedPasoId: String): Response<Map<String, Any?>> =
    ApiClient.api.getProcedPaso(procedPasoId)
