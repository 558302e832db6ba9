package art.abior.android.ui.settings

/**
 * Internal to this package, and separate from RecoveryFlow.Mode.
 */
internal enum class Mode {
    Generate,
    Custom,
}
