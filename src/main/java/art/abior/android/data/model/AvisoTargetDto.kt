/*
 * Holds one entry of an AvisoDto's targets list, read from snake_case JSON keys through Gson.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only id is non-null; the other fields default to null.
 */
data class AvisoTargetDto(
    val id: String,
    @SerializedName("content_type_model") val contentTypeModel: String? = null,
    @SerializedName("object_id") val objectId: String? = null,
    @SerializedName("target_alias") val targetAlias: String? = null
)
