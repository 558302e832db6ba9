/*
 * Reduces any enum constant to its name string and never uses the SaverScope argument.
 */
package art.abior.android.ui.tasks

import androidx.compose.runtime.saveable.SaverScope

private object CronogramaViewModeSaver : (SaverScope, Enum<*>) -> String {
    override fun invoke(scope: SaverScope, it: Enum<*>): String {
        return it.name
    }
}
