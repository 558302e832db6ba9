/*
 * Maps one JSON event record, keeping its type, content type, object id and timestamp as raw
 * strings.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * The leida field is a non-null Boolean that defaults to false, while every other field except id
 * may be null.
 */
data class NotificacionDto(
    val id: String,
    val descripcion: String? = "",
    @SerializedName("tipo_evento") val tipoEvento: String? = null,
    val leida: Boolean = false,
    val url: String? = null,
    @SerializedName("content_type_str") val contentTypeStr: String? = null,
    @SerializedName("object_id") val objectId: String? = null,
    @SerializedName("created_at") val createdAt: String? = null
)
