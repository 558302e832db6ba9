/*
 * Passes the freeze URL for one study and an empty map to ApiClient.api.postByUrl.
 */
package art.abior.android.ui.marketing.estudios

import art.abior.android.BuildConfig
import art.abior.android.data.api.ApiClient
import retrofit2.Response

suspend fun congelarEstudioRequest(estudioId: String): Response<Map<String, Any>> =
    ApiClient.api.postByUrl(
        "${BuildConfig.API_BASE_URL}/api/marketing/estudios/$estudioId/congelar/",
        emptyMap()
    )
