/*
 * Carries one fiscal record for an entity, read from JSON through Gson, with snake_case keys
 * mapped by SerializedName. Coded values such as the regime and the default CFDI use each come
 * with a matching display text.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only id, entidad, rfc and razonSocial are non-null. Address and contact fields are nullable but
 * default to empty text, so callers must handle both null and empty. The entity alias, entity type
 * and both timestamps default to null.
 */
data class CedulaFiscalDto(
    val id: String,
    val entidad: String,
    @SerializedName("entidad_alias") val entidadAlias: String? = null,
    @SerializedName("entidad_tipo") val entidadTipo: String? = null,
    val rfc: String,
    @SerializedName("razon_social") val razonSocial: String,
    @SerializedName("regimen_fiscal") val regimenFiscal: String? = "",
    @SerializedName("regimen_fiscal_display") val regimenFiscalDisplay: String? = "",
    @SerializedName("codigo_postal") val codigoPostal: String? = "",
    val calle: String? = "",
    @SerializedName("numero_exterior") val numeroExterior: String? = "",
    @SerializedName("numero_interior") val numeroInterior: String? = "",
    val colonia: String? = "",
    val municipio: String? = "",
    val estado: String? = "",
    @SerializedName("correo_facturacion") val correoFacturacion: String? = "",
    val telefono: String? = "",
    @SerializedName("uso_cfdi_default") val usoCfdiDefault: String? = "",
    @SerializedName("uso_cfdi_default_display") val usoCfdiDefaultDisplay: String? = "",
    val curp: String? = "",
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("updated_at") val updatedAt: String? = null,
)
