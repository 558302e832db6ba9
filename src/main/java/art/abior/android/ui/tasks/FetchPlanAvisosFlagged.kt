/*
 * Makes the same getAvisos call as fetchPlanAvisos, but passes false as a third argument.
 */
package art.abior.android.ui.tasks

import art.abior.android.data.api.AbiorApi

internal suspend fun fetchPlanAvisosFlagged(api: AbiorApi, planId: String) =
    api.getAvisos("plan", planId, false)
