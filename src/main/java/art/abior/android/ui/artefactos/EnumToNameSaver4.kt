/*
 * Converts an enum constant to its name, so the result is plain text.
 */
package art.abior.android.ui.artefactos

import androidx.compose.runtime.saveable.SaverScope

private object EnumToNameSaver4 : (SaverScope, Enum<*>) -> String {
    override fun invoke(scope: SaverScope, value: Enum<*>): String = value.name
}
