package art.abior.android.ui.credacs

/**
 * Content of the session banner: a title, a body text and an action
 * button with its click handler.
 */
internal data class SessionBannerData(
    val title: String,
    val body: String,
    val actionLabel: String,
    val onClick: () -> Unit,
)
