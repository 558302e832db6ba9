/*
 * Fetches a quehacer's detail via ApiClient as a Retrofit response holding an untyped map.
 */
package art.abior.android.ui.tasks

import art.abior.android.data.api.ApiClient
import retrofit2.Response

internal suspend fun fetchQuehacerDetail(quehacerId: String): Response<Map<String, Any?>> =
    ApiClient.api.getQuehacerDetail(quehacerId)
