/*
 * Describes a condition that ties one object to a required object. Each side is given by a content
 * type string, an id and an alias.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class CondicionanteDto(
    val id: String,
    val tipo: String,
    @SerializedName("content_type_str")  val contentTypeStr: String? = null,
    @SerializedName("object_id")         val objectId: String? = null,
    @SerializedName("objeto_alias")      val objetoAlias: String? = null,
    @SerializedName("req_content_type_str") val reqContentTypeStr: String? = null,
    @SerializedName("req_object_id")        val reqObjectId: String? = null,
    @SerializedName("req_objeto_alias")     val reqObjetoAlias: String? = null,
    @SerializedName("se_cumple")  val seCumple: Boolean = true,
    val activo: Boolean = true,
)
