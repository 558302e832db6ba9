/*
 * Carries one entity record read from JSON, with its type, linked personal user, tax-ID flag and
 * reference, logo and creation data. SerializedName maps the snake_case keys, such as
 * user_personal_es_yo, onto camelCase properties. Only id and alias have no default value.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class EntidadDto(
    val id: String,
    val alias: String,
    val tipo: String? = null,
    @SerializedName("tipo_display") val tipoDisplay: String? = null,
    @SerializedName("user_personal") val userPersonal: String? = null,
    @SerializedName("user_personal_es_yo") val userPersonalEsYo: Boolean = false,
    @SerializedName("tiene_cedula_fiscal") val tieneCedulaFiscal: Boolean = false,
    @SerializedName("cedula_fiscal_id") val cedulaFiscalId: String? = null,
    val logo: String? = null,
    @SerializedName("created_by") val createdBy: String? = null,
    @SerializedName("created_at") val createdAt: String? = null
)
