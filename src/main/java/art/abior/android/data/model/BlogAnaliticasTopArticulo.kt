/*
 * Holds one top-article entry of the blog analytics snapshot, mapped by Gson from snake_case JSON
 * keys.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so Kotlin adds a no-arg constructor and missing JSON fields stay
 * empty or zero.
 */
data class BlogAnaliticasTopArticulo(
    val id: String = "",
    val title: String = "",
    val slug: String = "",
    @SerializedName("views_count") val viewsCount: Int = 0,
    @SerializedName("comentarios_count") val comentariosCount: Int = 0,
)
