/*
 * Describes one media item of a post as read from JSON, with its order, type, links, size and
 * duration.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Of the optional link and text fields, fileUrl and thumbnailUrl default to null, while urlExterna
 * and altText default to empty strings.
 */
data class PublicacionMediaDto(
    val id: String,
    val position: Int = 0,
    @SerializedName("media_type") val mediaType: String = "imagen",
    @SerializedName("file_url") val fileUrl: String? = null,
    @SerializedName("thumbnail_url") val thumbnailUrl: String? = null,
    @SerializedName("url_externa") val urlExterna: String? = "",
    @SerializedName("alt_text") val altText: String? = "",
    val width: Int = 0,
    val height: Int = 0,
    @SerializedName("duration_seconds") val durationSeconds: Int = 0,
)
