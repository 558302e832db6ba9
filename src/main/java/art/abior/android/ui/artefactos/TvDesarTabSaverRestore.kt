/*
 * Saves a TvDesarTab as its constant name and restores it with valueOf, which throws on an unknown
 * name.
 */
package art.abior.android.ui.artefactos

import androidx.compose.runtime.saveable.Saver

private val TvDesarTabSaver: Saver<TvDesarTab, String> = Saver(save = { it.name }, restore = { TvDesarTab.valueOf(it) })
