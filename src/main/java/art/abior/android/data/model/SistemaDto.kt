/*
 * System record as Gson reads it from JSON; desc_breve and created_at map from snake_case keys.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * When the constructor omits them, the two descriptions default to empty and status defaults to
 * activo.
 */
data class SistemaDto(
    val id: String,
    val alias: String,
    @SerializedName("desc_breve") val descBreve: String? = "",
    val desc: String? = "",
    val status: String? = "activo",
    val emprendimiento: String? = null,
    @SerializedName("created_at") val createdAt: String? = null
)
