/*
 * Holds one summary record read from JSON: id and alias are non-null strings, estado and
 * entidadAlias may be null, and both amounts default to 0.0.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class InversionesRondaSummaryDto(
    val id: String,
    val alias: String,
    val estado: String? = null,
    @SerializedName("monto_objetivo") val montoObjetivo: Double = 0.0,
    @SerializedName("monto_recaudado") val montoRecaudado: Double = 0.0,
    @SerializedName("entidad_alias") val entidadAlias: String? = null
)
