/*
 * Stores TvDesarTab by constant name; restoring via valueOf throws if no constant has that name.
 */
package art.abior.android.ui.artefactos

import androidx.compose.runtime.saveable.Saver

private val TvDesarTabSaver: Saver<TvDesarTab, String> = Saver(save = { it.name }, restore = { TvDesarTab.valueOf(it) })
