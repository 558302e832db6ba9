package art.abior.android.ui.update

/**
 * The states for the update flow. Failed goes with a message stored separately, not inside the
 * enum.
 */
enum class UpdateState { Idle, Downloading, Installing, Failed }
