/*
 * Calls getQuehaceresByPlan on ApiClient.api rather than on an api passed in as a parameter.
 */
package art.abior.android.ui.tasks

import art.abior.android.data.api.ApiClient

internal suspend fun fetchPlanQuehaceres(planId: String) = ApiClient.api.getQuehaceresByPlan(planId)
