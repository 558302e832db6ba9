package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Fila de la tabla de agregados en la vista Consumos.
 *
 * Una fila por SKU: planeado total, consumido total y número de consumos.
 */
data class AgregadoConsumoDto(
    @SerializedName("sku_id") val skuId: String,
    @SerializedName("sku_alias") val skuAlias: String,
    @SerializedName("total_planeado") val totalPlaneado: Double = 0.0,
    @SerializedName("total_consumido") val totalConsumido: Double = 0.0,
    @SerializedName("n_consumos") val nConsumos: Int = 0,
)
