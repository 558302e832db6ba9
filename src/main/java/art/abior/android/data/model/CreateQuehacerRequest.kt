/*
 * Only alias is required; desc, contenido, emprendimiento and plan default to null.
 */
package art.abior.android.data.model

data class CreateQuehacerRequest(
    val alias: String,
    val desc: String? = null,
    val contenido: String? = null,
    val emprendimiento: String? = null,
    val plan: String? = null,
)
