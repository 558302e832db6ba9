/*
 * Turns a stored name back into its AvSoporteTab; any unknown name makes valueOf throw.
 */
package art.abior.android.ui.artefactos

internal val AvSoporteTabFromName = { name: String -> AvSoporteTab.valueOf(name) }
