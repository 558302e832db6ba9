/*
 * Holds one summary record from JSON, where only entidad_alias and total_aportado need
 * @SerializedName to map their snake_case keys.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class InversionesSocioSummaryDto(
    val id: String,
    val alias: String,
    @SerializedName("entidad_alias") val entidadAlias: String? = null,
    @SerializedName("total_aportado") val totalAportado: Double = 0.0
)
