package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * DTO para asignaciones de caso a emprendimiento.
 */
data class AsignacionCasoAEmprendimientoDto(
    val id: String,
    @SerializedName("caso_inversion") val casoInversion: String,
    @SerializedName("caso_alias") val casoAlias: String? = null,
    val emprendimiento: String,
    @SerializedName("emprendimiento_alias") val emprendimientoAlias: String? = null,
    @SerializedName("monto_asignado") val montoAsignado: Double = 0.0,
    val proporcion: Double = 0.0,
    val moneda: String? = null,
    @SerializedName("moneda_codigo") val monedaCodigo: String? = null,
    @SerializedName("moneda_simbolo") val monedaSimbolo: String? = null,
    val notas: String? = "",
    @SerializedName("created_at") val createdAt: String? = null
)
