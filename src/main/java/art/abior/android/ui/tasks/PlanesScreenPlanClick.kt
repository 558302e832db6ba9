package art.abior.android.ui.tasks

/** Click action for a plan: passes the plan's id to [onPlanClick]. */
internal fun planClickAction(
    onPlanClick: (String) -> Unit,
    plan: PlanItem,
): () -> Unit = {
    onPlanClick(plan.id)
}
