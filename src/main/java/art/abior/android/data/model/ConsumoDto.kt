package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/** Una reserva de consumo. */
data class ConsumoDto(
    val id: String,
    val alias: String?      = null,
    @SerializedName("desc_breve")            val descBreve: String?  = null,
    val sku: String?        = null,
    @SerializedName("sku_alias")             val skuAlias: String?   = null,
    @SerializedName("sku_stock_actual")      val skuStockActual: Double? = null,
    @SerializedName("cantidad_max")          val cantidadMax: Double? = null,
    @SerializedName("cantidad_consumida")    val cantidadConsumida: Double = 0.0,
    val unidad: String?     = null,
    val status: String      = "planeado",
    @SerializedName("inventario_salida_id")  val inventarioSalidaId: String? = null,
    val tarea: String?      = null,
    val procedpaso: String? = null,
    val quehacer: String?   = null,
    val emprendimiento: String?  = null,
    @SerializedName("created_at")            val createdAt: String? = null,
)
