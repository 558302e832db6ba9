package art.abior.android.ui.shared

/**
 * Small DTO holding a followed entity's id and its alias.
 */
data class FollowedItem(val id: String, val alias: String)
