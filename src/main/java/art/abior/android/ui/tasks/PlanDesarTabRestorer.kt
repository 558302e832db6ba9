/*
 * Restores a PlanDesarTab from its name; valueOf throws for a name that matches no constant.
 */
package art.abior.android.ui.tasks

private object PlanDesarTabRestorer : (String) -> Enum<*> {
    override fun invoke(it: String): Enum<*> = PlanDesarTab.valueOf(it)
}
