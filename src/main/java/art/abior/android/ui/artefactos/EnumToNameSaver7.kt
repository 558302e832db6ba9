/*
 * Gives back the declared name of the given enum constant, ignoring the scope.
 */
package art.abior.android.ui.artefactos

import androidx.compose.runtime.saveable.SaverScope

private object EnumToNameSaver7 : (SaverScope, Enum<*>) -> String {
    override fun invoke(scope: SaverScope, value: Enum<*>): String = value.name
}
