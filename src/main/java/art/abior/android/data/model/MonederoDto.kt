/*
 * Holds one monedero record for Gson; only id and alias are required.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class MonederoDto(
    val id: String,
    val alias: String,
    val saldo: Double? = 0.0,
    @SerializedName("desc_breve") val descBreve: String? = "",
    val desc: String? = "",
    val emprendimiento: String? = null,
    val cadena: String? = null,
    val address: String? = null,
    @SerializedName("created_at") val createdAt: String? = null
)
