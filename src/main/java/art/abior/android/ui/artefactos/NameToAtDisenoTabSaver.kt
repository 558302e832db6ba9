/*
 * Converts a stored name into its AtDisenoTab constant; a mismatched name throws.
 */
package art.abior.android.ui.artefactos

private object NameToAtDisenoTabSaver : (String) -> Enum<*> { override fun invoke(v: String): Enum<*> = AtDisenoTab.valueOf(v) }
