/*
 * Holds one blog category read from JSON through Gson, with snake_case keys mapped by
 * SerializedName.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Kotlin callers must pass only id and blog; the rest default to null, empty text or zero.
 */
data class CategoriaBlogDto(
    val id: String,
    val blog: String,
    @SerializedName("blog_alias") val blogAlias: String? = null,
    val alias: String = "",
    val slug: String = "",
    val desc: String = "",
    val orden: Int = 0,
    @SerializedName("articulos_count") val articulosCount: Int = 0
)
