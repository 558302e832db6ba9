/*
 * Holds one moneda record for Gson; id, alias and codigo are required, and the other fields
 * default to empty.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class MonedaDto(
    val id: String,
    val alias: String,
    val codigo: String,
    val simbolo: String? = "",
    @SerializedName("desc_breve") val descBreve: String? = ""
)
