package art.abior.android.ui.tasks

import art.abior.android.data.api.ApiClient
import retrofit2.Response

/**
 * The body is an untyped map, so callers must cast each field they read.
 */
private suspend fun fetchQuehacerDetail(quehacerId: String): Response<Map<String, @JvmSuppressWildcards Any>> =
    ApiClient.api.getQuehacerDetail(quehacerId)
