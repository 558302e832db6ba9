/*
 * Fetches plan detail by id as an untyped map with nullable values, leaving response checks to
 * callers.
 */
package art.abior.android.ui.tasks

import art.abior.android.data.api.ApiClient
import retrofit2.Response

internal suspend fun fetchPlanDetail(pid: String): Response<Map<String, @JvmSuppressWildcards Any?>> =
    ApiClient.api.getPlanDetail(pid)
