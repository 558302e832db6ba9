package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Un solo permiso a nivel de modelo (content_type) o de registro (object_id).
 */
data class PermisoGranularDto(
    val id: String,
    val gafete: String,
    @SerializedName("content_type") val contentType: Int? = null,
    @SerializedName("content_type_str") val contentTypeStr: String? = null,
    @SerializedName("object_id") val objectId: String? = null,
    @SerializedName("object_alias") val objectAlias: String? = null,
    val nivel: String
)
