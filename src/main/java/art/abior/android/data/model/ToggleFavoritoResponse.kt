/*
 * Gson reads the JSON keys favorito and id as they are named, and id may be null.
 */
package art.abior.android.data.model

data class ToggleFavoritoResponse(
    val favorito: Boolean,
    val id: String?,
)
