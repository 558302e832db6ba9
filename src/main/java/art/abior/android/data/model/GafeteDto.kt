package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Gafete record. `id`, `rol` and `user` are required; the rest are optional
 * and may be absent from the payload.
 */
data class GafeteDto(
    val id: String,
    val rol: String,
    val activo: Boolean = true,
    val user: String,
    val agente: String? = null,
    val entidad: String? = null,
    val emprendimiento: String? = null,
    @SerializedName("entidad_alias") val entidadAlias: String? = null,
    @SerializedName("emprendimiento_alias") val emprendimientoAlias: String? = null,
    @SerializedName("user_nombre") val userNombre: String? = null,
    @SerializedName("user_avatar") val userAvatar: String? = null,
    @SerializedName("display_label") val displayLabel: String? = null,
    @SerializedName("is_personal") val isPersonal: Boolean = false,
    @SerializedName("nombre_display") val nombreDisplay: String? = null,
    @SerializedName("created_by") val createdBy: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
)
