/*
 * Turns a stored name back into its AvMarketingTab; any unknown name makes valueOf throw.
 */
package art.abior.android.ui.artefactos

internal val AvMarketingTabFromName = { name: String ->
    AvMarketingTab.valueOf(name)
}
