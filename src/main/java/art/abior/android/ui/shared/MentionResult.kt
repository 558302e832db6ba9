/*
 * Bundles a mention's type, id and alias into one comparable value.
 */
package art.abior.android.ui.shared

data class MentionResult(
    val type: String,
    val id: String,
    val alias: String,
)
