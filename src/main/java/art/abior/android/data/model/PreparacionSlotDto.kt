/*
 * Describes one slot with start and end strings, an hour count and a continuation flag.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class PreparacionSlotDto(
    @SerializedName("fecha_inicio") val fechaInicio: String,
    @SerializedName("fecha_fin") val fechaFin: String,
    val horas: Double = 0.0,
    @SerializedName("es_continuacion") val esContinuacion: Boolean = false
)
