package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Información de una versión publicada.
 */
data class ArverReleaseInfo(
    val id: String,
    @SerializedName("version_code") val versionCode: Int,
    @SerializedName("version_name") val versionName: String,
    val changelog: String? = "",
    val obligatorio: Boolean = false,
    val activo: Boolean = true,
    @SerializedName("created_at") val createdAt: String? = null
)
