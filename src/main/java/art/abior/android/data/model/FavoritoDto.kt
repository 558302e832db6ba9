/*
 * A favorite decoded by Gson. It points at its target through a numeric content type plus an
 * object id, and its snake_case JSON keys are mapped to properties.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class FavoritoDto(
    val id: String,

    @SerializedName("content_type")
    val contentType: Int,

    @SerializedName("object_id")
    val objectId: String,

    @SerializedName("content_type_str")
    val contentTypeStr: String?,

    @SerializedName("object_alias")
    val objectAlias: String?,

    @SerializedName("created_at")
    val createdAt: String?,
)
