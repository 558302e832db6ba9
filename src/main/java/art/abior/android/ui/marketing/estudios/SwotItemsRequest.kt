/*
 * Fetches SWOT items filtered by a SWOT id. The id is read once from the state's current value
 * when the call starts.
 */
package art.abior.android.ui.marketing.estudios

import androidx.compose.runtime.MutableState
import art.abior.android.BuildConfig
import art.abior.android.data.api.ApiClient
import retrofit2.Response

suspend fun swotItemsRequest(swotId: MutableState<String>): Response<Map<String, Any?>> {
    return ApiClient.api.getListByUrl("${BuildConfig.API_BASE_URL}/api/marketing/swot-items/?swot=${swotId.value}")
}
