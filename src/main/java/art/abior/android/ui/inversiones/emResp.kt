/*
 * Returns the raw Retrofit response of getDividendoEmision for one emission id.
 */
package art.abior.android.ui.inversiones

import art.abior.android.data.api.AbiorApi
import retrofit2.Response

private suspend fun emResp(api: AbiorApi, emisionId: String): Response<Map<String, Any>> =
    api.getDividendoEmision(emisionId)
