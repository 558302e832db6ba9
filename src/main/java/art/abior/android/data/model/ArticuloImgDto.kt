/*
 * Describes one article image as read from snake_case JSON.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Width and height are nullable, unlike altText and caption, which default to empty.
 */
data class ArticuloImgDto(
    val id: String,
    val articulo: String? = null,
    val imagen: String? = null,
    @SerializedName("imagen_url") val imagenUrl: String? = null,
    @SerializedName("alt_text") val altText: String = "",
    val caption: String = "",
    val width: Int? = null,
    val height: Int? = null,
)
