package art.abior.android.ui.shared

/**
 * Internal to the module. tipo defaults to empty.
 */
internal data class InviteResult(val success: Boolean, val message: String, val tipo: String = "")
