/*
 * Stores TvDisenoTab by constant name; restoring via valueOf throws if no constant has that name.
 */
package art.abior.android.ui.artefactos

import androidx.compose.runtime.saveable.Saver

private val TvDisenoTabSaver: Saver<TvDisenoTab, String> = Saver(save = { it.name }, restore = { TvDisenoTab.valueOf(it) })
