/*
 * Maps a saved name back to a TareasViewMode constant; valueOf throws IllegalArgumentException for
 * a name that matches no constant.
 */
package art.abior.android.ui.tasks

import art.abior.android.ui.shared.TareasViewMode

private object CronogramaViewModeRestorer : (String) -> Enum<*> {
    override fun invoke(it: String): Enum<*> {
        return TareasViewMode.valueOf(it)
    }
}
