package art.abior.android.ui.artefactos

import art.abior.android.data.model.PlanDto

/** Navega al detalle del plan pulsado. */
internal class PlanClickAction(
    private val onPlanClick: (String) -> Unit,
    private val plan: PlanDto
) : () -> Unit {
    /**
     * Only the plan id is passed on, so the callback never receives the rest of the plan object.
     */
    override fun invoke() { onPlanClick(plan.id) }
}
