/*
 * Carries the id and alias of one estacion listed in an emprendimiento.
 */
package art.abior.android.data.model

data class ContextEstacion(
    val id: String,
    val alias: String
)
