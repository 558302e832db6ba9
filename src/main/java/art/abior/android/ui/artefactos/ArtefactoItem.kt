/*
 * Immutable data holder grouping an item's id, aliases, version count, status and Compose accent
 * color.
 */
package art.abior.android.ui.artefactos

import androidx.compose.ui.graphics.Color

internal data class ArtefactoItem(
    val id: String, val alias: String, val emprendimientoAlias: String,
    val emprendimientoInitials: String, val versiones: Int, val accentColor: Color, val status: String,
)
