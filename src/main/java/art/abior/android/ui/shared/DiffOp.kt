package art.abior.android.ui.shared

/**
 * A single line classification in a diff: [Added], [Removed] or [Same].
 */
sealed class DiffOp {
    /**
     * Each subclass carries one line's text, so consumers read text without matching the type.
     */
    abstract val text: String

    data class Added(override val text: String) : DiffOp()
    data class Removed(override val text: String) : DiffOp()
    data class Same(override val text: String) : DiffOp()
}
