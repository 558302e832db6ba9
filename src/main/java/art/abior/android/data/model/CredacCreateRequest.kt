/*
 * Gson request body for creating a record, with @SerializedName mapping Kotlin names to snake_case
 * JSON keys; only alias and ciphertexts have no default and must be given.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Null fields are left out of the JSON under Gson's default settings, while the list fields
 * default to empty arrays and recordatorio to an empty string.
 */
data class CredacCreateRequest(
    val alias: String,
    val ref: String? = null,
    val recordatorio: String? = "",
    @SerializedName("tipo_acceso") val tipoAcceso: String = "personal",
    val ciphertexts: Map<String, String>,
    @SerializedName("encrypted_dek_creador") val encryptedDekCreador: String? = null,
    @SerializedName("kdf_salt") val kdfSalt: String? = null,
    @SerializedName("kdf_iterations") val kdfIterations: Int? = null,
    @SerializedName("kdf_algorithm") val kdfAlgorithm: String? = null,
    val emprendimiento: String? = null,
    val entidad: String? = null,
    val estacion: List<String> = emptyList(),
    val artefacto: List<String> = emptyList(),
    val arver: List<String> = emptyList(),
    // Cursos cuya completación otorga acceso.
    @SerializedName("cursos_que_otorgan_acceso") val cursosQueOtorganAcceso: List<String> = emptyList()
)
