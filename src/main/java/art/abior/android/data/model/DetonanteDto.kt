package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * DTO - Detonante (automation trigger).
 */
data class DetonanteDto(
    val id: String,
    val evento: String,
    val accion: String,
    @SerializedName("content_type_str") val contentTypeStr: String? = null,
    @SerializedName("object_id") val objectId: String? = null,
    @SerializedName("objeto_alias") val objetoAlias: String? = null,
    @SerializedName("target_content_type_str") val targetContentTypeStr: String? = null,
    @SerializedName("target_object_id") val targetObjectId: String? = null,
    @SerializedName("target_objeto_alias") val targetObjetoAlias: String? = null,
    val activo: Boolean = true
)
