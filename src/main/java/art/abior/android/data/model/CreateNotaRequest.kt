/*
 * Requires alias and contenido; emprendimiento is optional and defaults to null when omitted.
 */
package art.abior.android.data.model

data class CreateNotaRequest(
    val alias: String,
    val contenido: String,
    val emprendimiento: String? = null,
)
