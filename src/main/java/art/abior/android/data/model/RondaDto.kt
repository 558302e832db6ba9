/*
 * Describes a ronda as Gson reads it, with snake_case keys such as monto_objetivo and cerrada_at
 * bound through SerializedName.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only id and alias are required; every other field may be null, including the amount bounds and
 * the dates, which are kept as raw strings.
 */
data class RondaDto(
    val id: String,
    val alias: String,
    val descripcion: String? = "",
    val entidad: String? = null,
    @SerializedName("monto_objetivo") val montoObjetivo: Double? = null,
    @SerializedName("monto_min")      val montoMin: Double? = null,
    @SerializedName("monto_max")      val montoMax: Double? = null,
    val apertura: String? = null,
    val cierre: String? = null,
    val estado: String? = null,
    val folio: String? = null,
    @SerializedName("accion_emitida")   val accionEmitida: String? = null,
    @SerializedName("precio_por_accion") val precioPorAccion: Double? = null,
    @SerializedName("cerrada_at")       val cerradaAt: String? = null,
    @SerializedName("created_at")       val createdAt: String? = null
)
