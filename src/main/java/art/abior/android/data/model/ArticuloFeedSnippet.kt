/*
 * Holds one feed entry for an article as Gson reads it, with snake_case JSON keys mapped onto
 * Kotlin properties through SerializedName.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only id, title and slug have no defaults; every blog reference and the hero image may be null.
 */
data class ArticuloFeedSnippet(
    val id: String,
    val title: String,
    val slug: String,
    @SerializedName("blog_id") val blogId: String? = null,
    @SerializedName("blog_slug") val blogSlug: String? = null,
    @SerializedName("blog_alias") val blogAlias: String? = null,
    @SerializedName("hero_image_url") val heroImageUrl: String? = null,
    val excerpt: String = "",
    @SerializedName("reading_time_min") val readingTimeMin: Int = 1,
    @SerializedName("views_count") val viewsCount: Int = 0,
)
