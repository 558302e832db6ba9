package art.abior.android.ui.account

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** A selectable option with its key, display label, icon and color. */
data class ModelPrefs(
    val key: String,
    val label: String,
    val icon: ImageVector,
    val color: Color
)
