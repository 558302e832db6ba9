/*
 * Returns the api's getPlanDashboard result for the given planId without changing it.
 */
package art.abior.android.ui.tasks

import art.abior.android.data.api.AbiorApi

internal suspend fun fetchPlanDashboard(api: AbiorApi, planId: String) =
    api.getPlanDashboard(planId)
