/*
 * Gson-mapped reply to a consumption confirmation. Snake_case JSON keys map to camelCase fields
 * through SerializedName. Every field has a default, so keys missing from the reply read as false
 * or null.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Nullable numeric fields stay null rather than zero when the server leaves them out.
 */
data class ConsumoConfirmResp(
    val ok: Boolean = false,
    val idempotent: Boolean = false,
    @SerializedName("inventario_salida_id") val inventarioSalidaId: String? = null,
    @SerializedName("cantidad_final")       val cantidadFinal: Double? = null,
    @SerializedName("status_final")         val statusFinal: String? = null,
    val detail:           String? = null,
    @SerializedName("stock_actual")   val stockActual: Double? = null,
    @SerializedName("cantidad_pedida") val cantidadPedida: Double? = null,
)
