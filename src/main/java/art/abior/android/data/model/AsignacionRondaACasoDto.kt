package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

// ============================================================
// CASOS DE INVERSIÓN
// ============================================================

data class AsignacionRondaACasoDto(
    val id: String,
    val ronda: String,
    @SerializedName("ronda_alias") val rondaAlias: String? = null,
    @SerializedName("caso_inversion") val casoInversion: String,
    @SerializedName("caso_alias") val casoAlias: String? = null,
    @SerializedName("monto_asignado") val montoAsignado: Double = 0.0,
    val moneda: String? = "MXN",
    @SerializedName("fecha_asignacion") val fechaAsignacion: String? = null,
    val notas: String? = "",
    @SerializedName("created_at") val createdAt: String? = null
)
