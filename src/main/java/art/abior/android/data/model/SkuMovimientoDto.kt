package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/** Un movimiento del SKU. */
data class SkuMovimientoDto(
    val tipo: String,
    val id: String,
    val cantidad: Double,
    val fecha: String? = null,

    val alias: String? = null,
    @SerializedName("desc_breve") val descBreve: String? = null,

    @SerializedName("consumo_id") val consumoId: String? = null
)
