/*
 * Fetches SWOT records for one study by passing its id as the estudio query parameter.
 */
package art.abior.android.ui.marketing.estudios

import art.abior.android.BuildConfig
import art.abior.android.data.api.ApiClient
import retrofit2.Response

suspend fun swotRequest(estudioId: String) : Response<Map<String, Any?>> =
    ApiClient.api.getListByUrl("${BuildConfig.API_BASE_URL}/api/marketing/swot/?estudio=$estudioId")
