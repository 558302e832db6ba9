/*
 * Restores a PlanResumenTab from its name; valueOf throws for a name that matches no constant.
 */
package art.abior.android.ui.tasks

private object PlanResumenTabRestorer : (String) -> Enum<*> {
    override fun invoke(it: String): Enum<*> = PlanResumenTab.valueOf(it)
}
