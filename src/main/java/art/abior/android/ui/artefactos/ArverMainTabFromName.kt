/*
 * Turns a stored name back into its ArverMainTab; any unknown name makes valueOf throw.
 */
package art.abior.android.ui.artefactos

internal val ArverMainTabFromName = { name: String -> ArverMainTab.valueOf(name) }
