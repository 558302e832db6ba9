/*
 * Turns a stored name back into its AvResumenTab; any unknown name makes valueOf throw.
 */
package art.abior.android.ui.artefactos

internal val AvResumenTabFromName = { name: String -> AvResumenTab.valueOf(name) }
