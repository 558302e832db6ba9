package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Entrada de registro de un comando IoT enviado a un dispositivo.
 */
data class LogComandoIoTDto(
    val id: String,
    val timestamp: String,
    val dispositivo: String,
    val actuador: String? = null,
    @SerializedName("comando_payload") val comandoPayload: Map<String, Any>? = null,
    @SerializedName("ejecutor_gafete") val ejecutorGafete: String? = null,
    @SerializedName("ejecutor_tipo") val ejecutorTipo: String? = null,
    val resultado: String? = null,
    @SerializedName("error_mensaje") val errorMensaje: String? = null,
    @SerializedName("duracion_ms") val duracionMs: Int? = null,
)
