/*
 * Returns the raw Retrofit response of a plan-assignment update, leaving status handling to
 * callers.
 */
package art.abior.android.ui.inversiones

import art.abior.android.data.api.ApiClient
import retrofit2.Response

internal suspend fun updateAsignacionCasoPlanResponse(id: String, body: Map<String, Any>): Response<Map<String, Any?>> =
    ApiClient.api.updateAsignacionCasoPlan(id, body)
