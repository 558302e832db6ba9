/*
 * Holds one record parsed by Gson, with descBreve (read from desc_breve) and a separate desc
 * field, each defaulting to an empty string.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class InverOfertaDto(
    val id: String,
    val alias: String,
    val monto: Double? = null,
    val solicitud: String? = null,
    @SerializedName("desc_breve") val descBreve: String? = "",
    val desc: String? = "",
    val entidad: String? = null,
    @SerializedName("created_at") val createdAt: String? = null
)
