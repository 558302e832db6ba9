/*
 * Holds six investment figures read from JSON, each under a snake_case key that @SerializedName
 * maps onto a camelCase Double property.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every figure defaults to 0.0 when the class is constructed without it.
 */
data class InversionesKpisDto(
    @SerializedName("capital_levantado") val capitalLevantado: Double = 0.0,
    @SerializedName("capital_comprometido") val capitalComprometido: Double = 0.0,
    @SerializedName("capital_ejecutado") val capitalEjecutado: Double = 0.0,
    @SerializedName("capital_distribuido_planes") val capitalDistribuidoPlanes: Double = 0.0,
    @SerializedName("capital_distribuido_emps") val capitalDistribuidoEmps: Double = 0.0,
    @SerializedName("retorno_real") val retornoReal: Double = 0.0
)
