/*
 * Turns a stored name back into its AvFinanzasTab; any unknown name makes valueOf throw.
 */
package art.abior.android.ui.artefactos

internal val AvFinanzasTabFromName = { name: String ->
    AvFinanzasTab.valueOf(name)
}
