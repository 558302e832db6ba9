/*
 * Carries one invitation parsed from JSON: id, email and emprendimiento are required strings,
 * estado and rol have string defaults, and the other names are nullable.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class InvitacionDto(
    val id: String,
    val email: String,
    val estado: String = "pendiente",
    val rol: String = "member",
    val emprendimiento: String,

    @SerializedName("emprendimiento_nombre") val emprendimientoNombre: String? = null,
    @SerializedName("entidad_nombre") val entidadNombre: String? = null,
    @SerializedName("invitador_nombre") val invitadorNombre: String? = null,
    @SerializedName("destinatario_nombre") val destinatarioNombre: String? = null,
    @SerializedName("rol_display") val rolDisplay: String? = null,

    // Campos mapeados desde nombres distintos en el backend
    @SerializedName("mensaje_personalizado") val mensaje: String? = null,
    @SerializedName("created_at") val createdAt: String? = null
)
