/*
 * Holds one reminder as Gson maps it to and from JSON; SerializedName renames snake_case keys to
 * camelCase properties.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class RecordatorioDto(
    val id: String,
    val alias: String = "",
    val desc: String = "",
    val tipo: String = "unico",
    val alcance: String = "personal",
    val nivel: String = "notif",
    val activo: Boolean = true,
    @SerializedName("fecha_hora") val fechaHora: String = "",
    val disparado: Boolean = false,
    val usuario: String? = null,
    val emprendimiento: String? = null,
    @SerializedName("emprendimiento_alias") val emprendimientoAlias: String? = null,
    @SerializedName("content_type") val contentType: Int? = null,
    @SerializedName("object_id") val objectId: String? = null,
)
