package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * DTO para asignaciones de caso a plan
 */
data class AsignacionCasoAPlanDto(
    val id: String,
    @SerializedName("caso_inversion") val casoInversion: String,
    val plan: String,
    @SerializedName("plan_alias") val planAlias: String? = null,
    @SerializedName("monto_asignado") val montoAsignado: Double = 0.0,
    val moneda: String? = "MXN",
    @SerializedName("fecha_asignacion") val fechaAsignacion: String? = null,
    val notas: String? = "",
    @SerializedName("created_at") val createdAt: String? = null
)
