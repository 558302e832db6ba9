/*
 * Calls ApiClient.api.updatePlanStatus with planId and a one-entry map from "status" to newStatus.
 */
package art.abior.android.ui.tasks

import art.abior.android.data.api.ApiClient

internal suspend fun updatePlanStatusRequest(planId: String, newStatus: String) =
    ApiClient.api.updatePlanStatus(planId, mapOf("status" to newStatus))
