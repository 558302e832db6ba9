/*
 * Fetches a plan's avisos by calling getAvisos with the scope "plan" and planId.
 */
package art.abior.android.ui.tasks

import art.abior.android.data.api.AbiorApi

internal suspend fun fetchPlanAvisos(api: AbiorApi, planId: String) =
    api.getAvisos("plan", planId)
