/*
 * Turns a stored name back into its AvOrganizacionTab; any unknown name makes valueOf throw.
 */
package art.abior.android.ui.artefactos

internal val AvOrganizacionTabFromName = { name: String ->
    AvOrganizacionTab.valueOf(name)
}
