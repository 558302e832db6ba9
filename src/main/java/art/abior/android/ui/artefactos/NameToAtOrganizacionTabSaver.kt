/*
 * Rebuilds an AtOrganizacionTab constant from its name; an unmatched name throws
 * IllegalArgumentException.
 */
package art.abior.android.ui.artefactos

private object NameToAtOrganizacionTabSaver : (String) -> Enum<*> { override fun invoke(v: String): Enum<*> = AtOrganizacionTab.valueOf(v) }
