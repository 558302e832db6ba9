/*
 * Turns a name into its ArtResumenTab constant; valueOf throws IllegalArgumentException on unknown
 * names.
 */
package art.abior.android.ui.artefactos

private object NameToArtResumenTabSaver : (String) -> Enum<*> { override fun invoke(v: String): Enum<*> = ArtResumenTab.valueOf(v) }
