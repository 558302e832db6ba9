/*
 * Holds one record from a JSON payload. Gson binds its snake_case keys to these properties through
 * SerializedName. Only id and alias are required. Every amount, rate and value is a nullable
 * Double, so a missing number stays null instead of becoming zero.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * The two text fields default to an empty string, but every other optional field defaults to null.
 * Callers therefore have to handle both empty and null text.
 */
data class NotaConvDto(
    val id: String,
    val alias: String,
    @SerializedName("desc_breve") val descBreve: String? = "",
    val desc: String? = "",
    val monto: Double? = null,
    val porcentaje: Double? = null,
    @SerializedName("tasa_interes") val tasaInteres: Double? = null,
    @SerializedName("cap_valoracion") val capValoracion: Double? = null,
    val descuento: Double? = null,
    @SerializedName("fecha_vencimiento") val fechaVencimiento: String? = null,
    val folio: String? = null,
    val socio: String? = null,
    val ronda: String? = null,
    val entidad: String? = null,
    @SerializedName("created_at") val createdAt: String? = null
)
