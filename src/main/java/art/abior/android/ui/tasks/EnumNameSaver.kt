/*
 * Saves a TareasViewMode as its enum name string and restores it by looking that name up again.
 */
package art.abior.android.ui.tasks

import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.SaverScope
import art.abior.android.ui.shared.TareasViewMode

internal object EnumNameSaver : Saver<TareasViewMode, String> {
    override fun SaverScope.save(value: TareasViewMode): String = value.name
    override fun restore(value: String): TareasViewMode = restoreViewMode(value)
}
