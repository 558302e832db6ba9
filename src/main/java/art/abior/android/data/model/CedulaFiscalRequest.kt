package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Cuerpo de alta/edición de una cédula fiscal (entis/cedulas-fiscales/). Los campos null no se
 * envían; `entidad` solo se pone al crear.
 */
data class CedulaFiscalRequest(
    val rfc: String,
    @SerializedName("razon_social") val razonSocial: String,
    @SerializedName("regimen_fiscal") val regimenFiscal: String? = null,
    @SerializedName("codigo_postal") val codigoPostal: String? = null,
    val calle: String? = null,
    @SerializedName("numero_exterior") val numeroExterior: String? = null,
    @SerializedName("numero_interior") val numeroInterior: String? = null,
    val colonia: String? = null,
    val municipio: String? = null,
    val estado: String? = null,
    @SerializedName("correo_facturacion") val correoFacturacion: String? = null,
    val telefono: String? = null,
    @SerializedName("uso_cfdi_default") val usoCfdiDefault: String? = null,
    val curp: String? = null,
    val entidad: String? = null,
)
