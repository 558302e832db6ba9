/*
 * Resolves a name to its AtFinanzasTab constant through valueOf, which rejects unknown names.
 */
package art.abior.android.ui.artefactos

private object NameToAtFinanzasTabSaver : (String) -> Enum<*> { override fun invoke(v: String): Enum<*> = AtFinanzasTab.valueOf(v) }
