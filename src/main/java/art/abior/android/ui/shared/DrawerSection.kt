package art.abior.android.ui.shared

import androidx.compose.ui.graphics.vector.ImageVector

/** A drawer section, optionally expandable, with the items followed under it. */
data class DrawerSection(
    val id: String,
    val label: String,
    val icon: ImageVector,
    val expandable: Boolean = true,
    val followedItems: List<FollowedItem> = emptyList(),
)
