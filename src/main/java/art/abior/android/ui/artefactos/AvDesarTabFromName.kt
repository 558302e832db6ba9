/*
 * Turns a stored name back into its AvDesarTab; any unknown name makes valueOf throw.
 */
package art.abior.android.ui.artefactos

internal val AvDesarTabFromName = { name: String ->
    AvDesarTab.valueOf(name)
}
