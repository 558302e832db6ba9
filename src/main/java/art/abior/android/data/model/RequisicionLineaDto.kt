/*
 * Models one line of a requisicion for Gson, binding snake_case JSON keys to camelCase fields.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only id and requisicion must be passed; cantidad defaults to 1.0.
 */
data class RequisicionLineaDto(
    val id: String,
    val requisicion: String,
    val articulo: String? = null,
    val descripcion: String? = "",
    val cantidad: Double = 1.0,
    @SerializedName("costo_estimado_unitario") val costoEstimadoUnitario: Double = 0.0,
    @SerializedName("subtotal_estimado") val subtotalEstimado: Double = 0.0,
    @SerializedName("orden_index") val ordenIndex: Int = 0
)
