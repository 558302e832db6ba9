/*
 * Carries one investment case's summary parsed from JSON by Gson. SerializedName maps the
 * snake_case keys, the amounts have constructor defaults of 0.0, and status and entity alias may
 * be null.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class InversionesCasoSummaryDto(
    val id: String,
    val alias: String,
    val status: String? = null,
    @SerializedName("monto_presupuesto") val montoPresupuesto: Double = 0.0,
    @SerializedName("monto_fondeado") val montoFondeado: Double = 0.0,
    @SerializedName("retorno_real") val retornoReal: Double = 0.0,
    @SerializedName("entidad_alias") val entidadAlias: String? = null,
)
