package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Grupo record. `id` and `alias` are required.
 */
data class GrupoDto(
    val id: String,
    val alias: String,
    @SerializedName("desc_breve") val descBreve: String? = "",
    val desc: String? = "",
    val logo: String? = null,
    @SerializedName("logo_url") val logoUrl: String? = null,
    @SerializedName("miembros_count") val miembrosCount: Int? = 0,
    @SerializedName("viewer_rol") val viewerRol: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("updated_at") val updatedAt: String? = null,
)
