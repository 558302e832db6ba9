/*
 * Holds one record parsed by Gson, where monto is a nullable Double, so an absent amount stays
 * null rather than zero.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class InverAceptacionDto(
    val id: String,
    val alias: String,
    val monto: Double? = null,
    val oferta: String? = null,
    @SerializedName("desc_breve") val descBreve: String? = "",
    val entidad: String? = null,
    @SerializedName("created_at") val createdAt: String? = null
)
