/*
 * Looks up the AtDesarTab constant whose name matches exactly; other strings throw.
 */
package art.abior.android.ui.artefactos

private object NameToAtDesarTabSaver : (String) -> Enum<*> { override fun invoke(v: String): Enum<*> = AtDesarTab.valueOf(v) }
