/*
 * Reads the plan id from Compose state at call time and fetches its detail; a null id throws
 * NullPointerException before any request.
 */
package art.abior.android.ui.tasks

import androidx.compose.runtime.MutableState
import art.abior.android.data.api.ApiClient
import retrofit2.Response

private suspend fun fetchPlanDetailFromState(planId: MutableState<String?>): Response<Map<String, @JvmSuppressWildcards Any?>> =
    ApiClient.api.getPlanDetail(planId.value!!)
