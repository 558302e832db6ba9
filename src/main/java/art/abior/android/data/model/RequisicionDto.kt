package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Requisición — pedido formal hacia un proveedor.
 */
data class RequisicionDto(
    val id: String,
    val alias: String,
    @SerializedName("desc_breve") val descBreve: String? = "",
    val desc: String? = "",
    val justificacion: String? = "",
    val status: String? = "pendiente",
    @SerializedName("status_display") val statusDisplay: String? = null,
    val prioridad: String? = "media",
    @SerializedName("prioridad_display") val prioridadDisplay: String? = null,
    @SerializedName("fecha_requerida") val fechaRequerida: String? = null,
    val proveedor: String? = null,
    val emprendimiento: String? = null,
    @SerializedName("emprendimiento_alias") val emprendimientoAlias: String? = null,
    val entidad: String? = null,
    val artefacto: String? = null,
    val arver: String? = null,
    val plan: String? = null,
    @SerializedName("caso_inversion") val casoInversion: String? = null,
    @SerializedName("monto_estimado") val montoEstimado: Double? = 0.0,
    @SerializedName("aprobado_por") val aprobadoPor: String? = null,
    @SerializedName("aprobado_at") val aprobadoAt: String? = null,
    @SerializedName("cancelado_motivo") val canceladoMotivo: String? = "",
    @SerializedName("created_at") val createdAt: String? = null,
)
