/*
 * Turns any enum value into its declared name string, without reading the SaverScope.
 */
package art.abior.android.ui.artefactos

import androidx.compose.runtime.saveable.SaverScope

/**
 * The scope parameter is not read; only the enum's name is returned.
 */
private object EnumToNameSaver10 : (SaverScope, Enum<*>) -> String {
    override fun invoke(scope: SaverScope, value: Enum<*>): String = value.name
}
