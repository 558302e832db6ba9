/*
 * Restores an AtComprasTab constant from its exact, case-sensitive name, or throws
 * IllegalArgumentException.
 */
package art.abior.android.ui.artefactos

private object NameToAtComprasTabSaver : (String) -> Enum<*> { override fun invoke(v: String): Enum<*> = AtComprasTab.valueOf(v) }
