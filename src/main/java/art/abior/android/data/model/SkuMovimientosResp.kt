package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/** Movimientos de un SKU junto con su stock actual. */
data class SkuMovimientosResp(
    @SerializedName("sku_id") val skuId: String,
    @SerializedName("sku_alias") val skuAlias: String,
    @SerializedName("stock_actual") val stockActual: Double,
    val movimientos: List<SkuMovimientoDto> = emptyList()
)
