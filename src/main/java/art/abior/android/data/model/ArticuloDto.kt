/*
 * Holds one article as decoded from JSON by Gson, with @SerializedName mapping the snake_case keys
 * onto camelCase properties. It has no logic of its own; callers read the values as they arrive.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * When built in Kotlin, only id and blog must be passed. The rest default to blank text, null,
 * "borrador" status, "publico" visibility, a one-minute reading time, zero counts or empty
 * collections. reaccionesCount holds one total for each reaction key.
 */
data class ArticuloDto(
    val id: String,
    val blog: String,
    @SerializedName("blog_alias") val blogAlias: String? = null,
    @SerializedName("blog_slug") val blogSlug: String? = null,
    val categoria: String? = null,
    @SerializedName("categoria_alias") val categoriaAlias: String? = null,
    val title: String = "",
    val slug: String = "",
    val subtitle: String = "",
    val excerpt: String = "",
    @SerializedName("contenido_html") val contenidoHtml: String = "",
    @SerializedName("hero_image") val heroImage: String? = null,
    @SerializedName("hero_image_url") val heroImageUrl: String? = null,
    val status: String = "borrador",
    val visibility: String = "publico",
    @SerializedName("published_at") val publishedAt: String? = null,
    @SerializedName("reading_time_min") val readingTimeMin: Int = 1,
    @SerializedName("views_count") val viewsCount: Int = 0,
    val etiquetas: List<String> = emptyList(),
    val emprendimiento: String? = null,
    @SerializedName("created_by_name") val createdByName: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("updated_at") val updatedAt: String? = null,
    @SerializedName("reacciones_count") val reaccionesCount: Map<String, Int> = emptyMap(),
    @SerializedName("comentarios_count") val comentariosCount: Int = 0,
)
