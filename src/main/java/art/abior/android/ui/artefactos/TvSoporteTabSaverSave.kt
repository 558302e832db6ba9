/*
 * Stores TvSoporteTab by constant name; restoring via valueOf throws if no constant has that name.
 */
package art.abior.android.ui.artefactos

import androidx.compose.runtime.saveable.Saver

private val TvSoporteTabSaver: Saver<TvSoporteTab, String> = Saver(save = { it.name }, restore = { TvSoporteTab.valueOf(it) })
