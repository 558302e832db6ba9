/*
 * Defines three visibility levels for a post, each with a Spanish label, a description and an
 * outlined Material icon.
 */
package art.abior.android.ui.social

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Group
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Public
import androidx.compose.ui.graphics.vector.ImageVector

enum class PostVisibility(
    val label: String,
    val description: String,
    val icon: ImageVector,
) {
    PUBLIC  ("Público",  "Visible para todos los miembros del emprendimiento", Icons.Outlined.Public),
    TEAM    ("Equipo",   "Solo miembros con Gafete del emprendimiento",        Icons.Outlined.Group),
    /**
     * Its description calls this a published draft that only its author can see.
     */
    PRIVATE ("Privado",  "Solo tú podrás verlo (borrador publicado)",          Icons.Outlined.Lock),
}
