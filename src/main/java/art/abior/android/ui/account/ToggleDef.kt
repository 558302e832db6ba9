/*
 * Holds what the UI needs to show one on/off setting: its field key, text, icon and tint.
 */
package art.abior.android.ui.account

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

internal data class ToggleDef(
    val field: String,
    val label: String,
    val description: String,
    val icon: ImageVector,
    val color: Color,
)
