/*
 * Calls getDividendosCobroByEmision for one emission id, adding a "no-cache" argument only once
 * refreshKey exceeds zero, so the first load uses the plain call.
 */
package art.abior.android.ui.inversiones

import androidx.compose.runtime.MutableState
import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

private suspend fun cobrosResp(
    api: AbiorApi,
    emisionId: String,
    refreshKey: MutableState<Int>
): Response<PaginatedResponse<Map<String, Any>>> =
    if (refreshKey.value > 0) api.getDividendosCobroByEmision(emisionId, "no-cache") else api.getDividendosCobroByEmision(emisionId)
