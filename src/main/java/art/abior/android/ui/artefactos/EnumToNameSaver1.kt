package art.abior.android.ui.artefactos

import androidx.compose.runtime.saveable.SaverScope

/** Guarda un enum por su nombre. */
private object EnumToNameSaver1 : (SaverScope, Enum<*>) -> String {
    /**
     * The saved name must match a constant exactly, or restoring it fails.
     */
    override fun invoke(scope: SaverScope, value: Enum<*>): String = value.name
}
