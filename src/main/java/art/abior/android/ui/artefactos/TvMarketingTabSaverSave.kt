/*
 * Stores TvMarketingTab by constant name; restoring via valueOf throws if no constant has that
 * name.
 */
package art.abior.android.ui.artefactos

import androidx.compose.runtime.saveable.Saver

private val TvMarketingTabSaver: Saver<TvMarketingTab, String> = Saver(save = { it.name }, restore = { TvMarketingTab.valueOf(it) })
