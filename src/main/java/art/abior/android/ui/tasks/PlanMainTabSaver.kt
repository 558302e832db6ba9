/*
 * Saves any enum constant as its name string, which PlanMainTab.valueOf can read back.
 */
package art.abior.android.ui.tasks

import androidx.compose.runtime.saveable.SaverScope

private object PlanMainTabSaver : (SaverScope, Enum<*>) -> String {
    override fun invoke(scope: SaverScope, it: Enum<*>): String = it.name
}
