/*
 * Gson model of one record as the server returns it, with snake_case keys such as created_by; it
 * has no ciphertext or key-derivation fields.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class CredacDto(
    val id: String,
    val alias: String,
    val recordatorio: String? = "",
    @SerializedName("tipo_acceso") val tipoAcceso: String = "personal",
    val emprendimiento: String? = null,
    @SerializedName("created_by") val createdBy: String? = null,
    @SerializedName("user_admin") val userAdmin: String? = null,
)
