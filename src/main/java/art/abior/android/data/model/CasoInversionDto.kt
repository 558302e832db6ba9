/*
 * Gson maps a JSON record onto this plain data holder, with @SerializedName linking each
 * snake_case key to its camelCase property. The amounts are Double, the return term is Int, and
 * the flag is Boolean, while dates, display labels and linked records stay unparsed strings.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only id and alias have no default, so Kotlin callers must pass them. The defaults such as the
 * "MXN" currency and the 0.0 amounts fill in only when Kotlin code builds the object. Nullable
 * fields can still be null, so readers should check for null.
 */
data class CasoInversionDto(
    val id: String,
    val alias: String,
    @SerializedName("desc_breve") val descBreve: String? = "",
    val desc: String? = "",
    val status: String? = "borrador",
    @SerializedName("status_display") val statusDisplay: String? = null,
    val audience: String? = "privado",
    @SerializedName("audience_display") val audienceDisplay: String? = null,
    @SerializedName("monto_presupuesto") val montoPresupuesto: Double? = 0.0,
    @SerializedName("monto_fondeado") val montoFondeado: Double? = 0.0,
    @SerializedName("monto_asignado_a_planes") val montoAsignadoAPlanes: Double? = 0.0,
    @SerializedName("monto_comprometido") val montoComprometido: Double? = 0.0,
    @SerializedName("monto_ejecutado") val montoEjecutado: Double? = 0.0,
    @SerializedName("monto_ingresos") val montoIngresos: Double? = 0.0,
    @SerializedName("monto_egresos") val montoEgresos: Double? = 0.0,
    @SerializedName("retorno_real") val retornoReal: Double? = 0.0,
    @SerializedName("excede_presupuesto") val excedePresupuesto: Boolean = false,
    @SerializedName("retorno_esperado") val retornoEsperado: Double? = null,
    @SerializedName("plazo_retorno_meses") val plazoRetornoMeses: Int? = null,
    val moneda: String? = "MXN",
    @SerializedName("fecha_inicio") val fechaInicio: String? = null,
    @SerializedName("fecha_cierre_esperada") val fechaCierreEsperada: String? = null,
    @SerializedName("fecha_cierre_real") val fechaCierreReal: String? = null,
    val emprendimiento: String? = null,
    val monedero: String? = null,
    val entidad: String? = null,
    val artefacto: String? = null,
    val arver: String? = null,
    @SerializedName("created_at") val createdAt: String? = null
)
