/*
 * Describes one action in a detail screen's menu as an icon, label, optional color and click
 * callback.
 */
package art.abior.android.ui.shared

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class DetailMenuAction(
    val icon: ImageVector,
    val label: String,
    val color: Color? = null,
    val onClick: () -> Unit
)
