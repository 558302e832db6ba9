package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Representa un comentario en el blog, tanto raíz como anidado.
 */
data class ComentarioBlogDto(
    val id:                   String,
    val articulo:             String,
    @SerializedName("parent_comentario")    val parentComentario: String? = null,
    @SerializedName("autor_gafete")         val autorGafete: String? = null,
    @SerializedName("autor_nombre")         val autorNombre: String = "",
    @SerializedName("autor_nombre_display") val autorNombreDisplay: String = "",
    val contenido:            String = "",
    val estado:               String = "pendiente",
    @SerializedName("created_at")           val createdAt: String? = null,
    @SerializedName("respuestas_count")     val respuestasCount: Int = 0
)
