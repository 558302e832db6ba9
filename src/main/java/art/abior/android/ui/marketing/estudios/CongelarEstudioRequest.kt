package art.abior.android.ui.marketing.estudios

import art.abior.android.data.api.ApiClient
import retrofit2.Response

/**
 * POSTs an empty body to the study's congelar endpoint; the raw Response is returned, so callers
 * check the status.
 */
suspend fun congelarEstudioRequest(estudioId: String): Response<Map<String, Any>> =
    ApiClient.api.postByUrl(
        "https://backend.example/api/marketing/estudios/$estudioId/congelar/",
        emptyMap()
    )
