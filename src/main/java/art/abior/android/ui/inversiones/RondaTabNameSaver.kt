package art.abior.android.ui.inversiones

import androidx.compose.runtime.saveable.SaverScope

/**
 * Saver for [RondaTab] values via the enum's name.
 */
internal val RondaTabNameSaver: (SaverScope, Enum<*>) -> String = { _, value -> value.name }
