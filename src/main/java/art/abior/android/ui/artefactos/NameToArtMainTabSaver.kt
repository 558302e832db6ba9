/*
 * Maps a name string back to its ArtMainTab constant; unknown names throw
 * IllegalArgumentException.
 */
package art.abior.android.ui.artefactos

private object NameToArtMainTabSaver : (String) -> Enum<*> { override fun invoke(v: String): Enum<*> = ArtMainTab.valueOf(v) }
