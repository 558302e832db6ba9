/*
 * Holds ids and aliases together with a nullable version name; being private at top level, it is
 * visible only within this file.
 */
package art.abior.android.ui.artefactos

private data class ComponenteArverInfo(
    val id: String,
    val alias: String,
    val artefactoAlias: String,
    val versionName: String?
)
