/*
 * Calls distribuirDividendo on the shared ApiClient.api and returns the raw Retrofit response.
 */
package art.abior.android.ui.inversiones

import art.abior.android.data.api.ApiClient
import retrofit2.Response

private suspend fun distribuirResp(emisionId: String): Response<Map<String, Any?>> =
    ApiClient.api.distribuirDividendo(emisionId)
