package art.abior.android.ui.settings

/**
 * Being private, this enum is visible only inside this file, so it is separate from
 * RecoveryFlow.Mode.
 */
private enum class Mode {
    Generate,
    Custom,
}
