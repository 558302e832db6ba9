/*
 * Turns a stored name back into its AvComprasTab; any unknown name makes valueOf throw.
 */
package art.abior.android.ui.artefactos

internal val AvComprasTabFromName = { name: String -> AvComprasTab.valueOf(name) }
