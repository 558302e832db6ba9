package art.abior.android.ui.desar.ejecutor

import art.abior.android.data.api.ApiClient
import retrofit2.Response

/**
 * Returns the raw Retrofit response; callers check success and body themselves.
 */
private suspend fun fetchEjecutorList(): Response<Map<String, Any?>> {
    return ApiClient.api.getListByUrl("https://backend.example/api/desar/ejecuciones/")
}
