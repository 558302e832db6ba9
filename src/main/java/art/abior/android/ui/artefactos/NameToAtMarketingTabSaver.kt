/*
 * Returns the AtMarketingTab constant named by the string; an unknown name throws.
 */
package art.abior.android.ui.artefactos

private object NameToAtMarketingTabSaver : (String) -> Enum<*> { override fun invoke(v: String): Enum<*> = AtMarketingTab.valueOf(v) }
