package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

// ── Orden ─────────────────────────────────────────────────────────

data class OrdenDto(
    val id: String,
    val alias: String,
    @SerializedName("desc_breve") val descBreve: String? = "",
    val desc: String? = "",
    val proveedor: String? = null,
    val emprendimiento: String? = null,
    val status: String? = "borrador",
    @SerializedName("fecha_emision") val fechaEmision: String? = null,
    @SerializedName("fecha_entrega") val fechaEntrega: String? = null,
    val total: Double? = 0.0,
    val notas: String? = "",
    @SerializedName("es_plantilla") val esPlantilla: Boolean = false,
    @SerializedName("orden_origen") val ordenOrigen: String? = null,
    @SerializedName("created") val createdAt: String? = null,
)
