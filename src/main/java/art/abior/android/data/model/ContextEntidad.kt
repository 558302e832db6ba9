/*
 * Carries the id and alias of the entity an emprendimiento references.
 */
package art.abior.android.data.model

data class ContextEntidad(
    val id: String,
    val alias: String
)
