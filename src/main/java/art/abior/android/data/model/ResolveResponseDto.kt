/*
 * Carries a resolve result as three strings: type, id and alias.
 */
package art.abior.android.data.model

data class ResolveResponseDto(
    val type: String,
    val id: String,
    val alias: String
)
