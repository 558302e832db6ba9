/*
 * Maps a name back to AtLogisticaTab; a name matching no constant throws.
 */
package art.abior.android.ui.artefactos

private object NameToAtLogisticaTabSaver : (String) -> Enum<*> { override fun invoke(v: String): Enum<*> = AtLogisticaTab.valueOf(v) }
