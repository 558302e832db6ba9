/*
 * Describes one app release as Gson reads it from JSON.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * versionCode and versionName have no defaults and must be given, while obligatorio falls back to
 * false and changelog to an empty string.
 */
data class AppReleaseDto(
    val id: String,
    @SerializedName("version_code") val versionCode: Int,
    @SerializedName("version_name") val versionName: String,
    val changelog: String? = "",
    val obligatorio: Boolean = false,
    @SerializedName("download_url") val downloadUrl: String? = null,
    val archivo: String? = null,
    @SerializedName("created_at") val createdAt: String? = null
)
