/*
 * Restores a PlanMainTab from its name; valueOf throws for a name that matches no constant.
 */
package art.abior.android.ui.tasks

private object PlanMainTabRestorer : (String) -> Enum<*> {
    override fun invoke(it: String): Enum<*> = PlanMainTab.valueOf(it)
}
