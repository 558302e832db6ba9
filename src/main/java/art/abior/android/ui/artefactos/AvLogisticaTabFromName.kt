/*
 * Turns a stored name back into its AvLogisticaTab; any unknown name makes valueOf throw.
 */
package art.abior.android.ui.artefactos

internal val AvLogisticaTabFromName = { name: String ->
    AvLogisticaTab.valueOf(name)
}
