/*
 * Stores TvLogisticaTab by constant name; restoring via valueOf throws if no constant has that
 * name.
 */
package art.abior.android.ui.artefactos

import androidx.compose.runtime.saveable.Saver

private val TvLogisticaTabSaver: Saver<TvLogisticaTab, String> = Saver(save = { it.name }, restore = { TvLogisticaTab.valueOf(it) })
