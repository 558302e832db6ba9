/*
 * Loads notification preferences from the server as a raw Retrofit response wrapping an untyped
 * map.
 */
package art.abior.android.ui.account

import art.abior.android.data.api.ApiClient
import retrofit2.Response

internal suspend fun fetchResp(): Response<Map<String, @JvmSuppressWildcards Any>> =
    ApiClient.api.getGenericObject(url = "utils/preferencias-notificacion/")
