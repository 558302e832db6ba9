/*
 * Calls getCriteriosAceptacion with the scope "plan" and planId and returns its result unchanged.
 */
package art.abior.android.ui.tasks

import art.abior.android.data.api.AbiorApi

private suspend fun fetchPlanCriterios(api: AbiorApi, planId: String) =
    api.getCriteriosAceptacion("plan", planId)
