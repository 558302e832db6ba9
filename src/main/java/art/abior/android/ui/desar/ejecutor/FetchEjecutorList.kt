/*
 * Fetches the ejecuciones list and returns the raw Retrofit Response for the caller to check.
 */
package art.abior.android.ui.desar.ejecutor

import art.abior.android.BuildConfig
import art.abior.android.data.api.ApiClient
import retrofit2.Response

internal suspend fun fetchEjecutorList(): Response<Map<String, Any?>> {
    return ApiClient.api.getListByUrl("${BuildConfig.API_BASE_URL}/api/desar/ejecuciones/")
}
