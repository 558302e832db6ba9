/*
 * Stores TvMainTab by constant name; restoring via valueOf throws if no constant has that name.
 */
package art.abior.android.ui.artefactos

import androidx.compose.runtime.saveable.Saver

private val TvMainTabSaver: Saver<TvMainTab, String> = Saver(save = { it.name }, restore = { TvMainTab.valueOf(it) })
