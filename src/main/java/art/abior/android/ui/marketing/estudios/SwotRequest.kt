package art.abior.android.ui.marketing.estudios

import art.abior.android.data.api.ApiClient
import retrofit2.Response

/**
 * Lists the SWOT records filtered by the given study id.
 */
suspend fun swotRequest(estudioId: String) : Response<Map<String, Any>> =
    ApiClient.api.getListByUrl("https://backend.example/api/marketing/swot/?estudio=$estudioId")
