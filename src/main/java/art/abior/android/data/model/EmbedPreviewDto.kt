/*
 * Holds an embed preview that Gson reads from JSON.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so there is a no-arg constructor and JSON keys that are absent
 * keep these values.
 */
data class EmbedPreviewDto(
    val url: String = "",
    val provider: String = "otro",
    @SerializedName("embed_id") val embedId: String = "",
    @SerializedName("thumbnail_url") val thumbnailUrl: String = "",
    val titulo: String = "",
    val descripcion: String = "",
    @SerializedName("oembed_html") val oembedHtml: String = ""
)
