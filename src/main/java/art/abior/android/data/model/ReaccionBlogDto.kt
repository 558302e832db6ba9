package art.abior.android.data.model

/**
 * Reacción de un usuario a un artículo del blog.
 */
data class ReaccionBlogDto(
    val id: String,
    val articulo: String,
    val gafete: String,
    val tipo: String = "like"
)
