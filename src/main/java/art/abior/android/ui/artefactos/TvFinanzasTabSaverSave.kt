/*
 * Stores TvFinanzasTab by constant name; restoring via valueOf throws if no constant has that
 * name.
 */
package art.abior.android.ui.artefactos

import androidx.compose.runtime.saveable.Saver

private val TvFinanzasTabSaver: Saver<TvFinanzasTab, String> = Saver(save = { it.name }, restore = { TvFinanzasTab.valueOf(it) })
