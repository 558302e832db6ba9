/*
 * Immutable value of id, label and type strings; equal when all three match.
 */
package art.abior.android.ui.creation

data class ContextNode(
    val id: String,
    val label: String,
    val type: String
)
