/*
 * Maps an enum value to its name; the SaverScope argument is not read.
 */
package art.abior.android.ui.artefactos

import androidx.compose.runtime.saveable.SaverScope

private object EnumToNameSaver8 : (SaverScope, Enum<*>) -> String {
    override fun invoke(scope: SaverScope, value: Enum<*>): String = value.name
}
