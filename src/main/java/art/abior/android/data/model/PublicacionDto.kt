package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Publicación tal como llega del servidor en JSON.
 */
data class PublicacionDto(
    val id: String,
    val text: String? = "",
    @SerializedName("contenido_html") val contenidoHtml: String? = "",
    val visibility: String? = "publico",
    @SerializedName("imagen_url") val imagenUrl: String? = null,
    @SerializedName("autor_nombre") val autorNombre: String? = null,
    @SerializedName("autor_avatar") val autorAvatar: String? = null,
    val entidad: String? = null,
    @SerializedName("entidad_alias") val entidadAlias: String? = null,
    val emprendimiento: String? = null,
    @SerializedName("emprendimiento_alias") val emprendimientoAlias: String? = null,
    val artefacto: List<String>? = null,
    val estacion: List<String>? = null,
    @SerializedName("artefacto_aliases") val artefactoAliases: List<String>? = null,
    @SerializedName("estacion_aliases") val estacionAliases: List<String>? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    val articulo: String? = null,
    @SerializedName("articulo_data") val articuloData: ArticuloFeedSnippet? = null,
    val media: List<PublicacionMediaDto>? = null,
    val encuesta: PublicacionEncuestaDto? = null,
)
