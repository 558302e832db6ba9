/*
 * Turns a name into its AtSoporteTab constant; valueOf throws when none matches.
 */
package art.abior.android.ui.artefactos

private object NameToAtSoporteTabSaver : (String) -> Enum<*> { override fun invoke(v: String): Enum<*> = AtSoporteTab.valueOf(v) }
