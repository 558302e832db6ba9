/*
 * Reduces any enum value to its name string, leaving the scope unused.
 */
package art.abior.android.ui.artefactos

import androidx.compose.runtime.saveable.SaverScope

private object EnumToNameSaver6 : (SaverScope, Enum<*>) -> String {
    override fun invoke(scope: SaverScope, value: Enum<*>): String = value.name
}
