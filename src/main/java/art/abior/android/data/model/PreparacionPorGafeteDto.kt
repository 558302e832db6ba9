/*
 * Holds one per-gafete entry of hour figures mapped from snake_case JSON keys.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * gafeteId is required; the four hour and percentage values default to 0.0.
 */
data class PreparacionPorGafeteDto(
    @SerializedName("gafete_id") val gafeteId: String,
    @SerializedName("capacidad_h_disponible") val capacidadHDisponible: Double = 0.0,
    @SerializedName("tiempo_h_usado") val tiempoHUsado: Double = 0.0,
    @SerializedName("tiempo_h_libre") val tiempoHLibre: Double = 0.0,
    @SerializedName("porcentaje_uso") val porcentajeUso: Double = 0.0
)
