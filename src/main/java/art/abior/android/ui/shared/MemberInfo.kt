package art.abior.android.ui.shared

/** Data for a member avatar display. */
data class MemberInfo(
    val initials: String,
    val name: String,
    val role: String
)
