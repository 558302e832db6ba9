package art.abior.android.ui.shared

/**
 * Private, so it is visible only in this file. tipo defaults to empty.
 */
private data class InviteResult(val success: Boolean, val message: String, val tipo: String = "")
