package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * User Item Preference — preferencia de seguir / favorito sobre un contenido.
 *
 * `(content_type, object_id)` identifica el contenido al que se aplica.
 */
data class IupDto(
    val id: String,
    val follow: Boolean = false,
    val favorite: Boolean = false,
    @SerializedName("content_type") val contentType: Int? = null,
    @SerializedName("object_id") val objectId: String? = null,
    @SerializedName("content_type_str") val contentTypeStr: String? = null,
)
