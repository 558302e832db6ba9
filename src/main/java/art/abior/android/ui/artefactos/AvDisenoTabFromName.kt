/*
 * Turns a stored name back into its AvDisenoTab; any unknown name makes valueOf throw.
 */
package art.abior.android.ui.artefactos

internal val AvDisenoTabFromName = { name: String -> AvDisenoTab.valueOf(name) }
