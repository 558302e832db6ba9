package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

// ── Orden Línea ───────────────────────────────────────────────────

data class OrdenLineaDto(
    val id: String,
    val orden: String,
    val articulo: String? = null,
    val descripcion: String? = "",
    val cantidad: Double = 1.0,
    @SerializedName("costo_unitario") val costoUnitario: Double = 0.0,
    val subtotal: Double = 0.0,
    @SerializedName("orden_index") val ordenIndex: Int = 0,
)
