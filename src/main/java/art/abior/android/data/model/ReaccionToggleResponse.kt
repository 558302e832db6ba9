/*
 * Holds a reaction toggle's resulting state and tipo, both defaulting to empty strings.
 */
package art.abior.android.data.model

data class ReaccionToggleResponse(
    val state: String = "",
    val tipo: String = ""
)
