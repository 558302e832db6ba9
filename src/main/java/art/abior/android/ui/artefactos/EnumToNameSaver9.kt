/*
 * Returns the enum value's name as a string, without using the SaverScope.
 */
package art.abior.android.ui.artefactos

import androidx.compose.runtime.saveable.SaverScope

private object EnumToNameSaver9 : (SaverScope, Enum<*>) -> String {
    override fun invoke(scope: SaverScope, value: Enum<*>): String = value.name
}
