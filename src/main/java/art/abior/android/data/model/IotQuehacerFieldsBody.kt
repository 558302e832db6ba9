package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Campos IoT de un quehacer: actuador y payload del comando.
 */
data class IotQuehacerFieldsBody(
    @SerializedName("iot_actuador") val iotActuador: String? = null,
    @SerializedName("iot_comando_payload") val iotComandoPayload: Map<String, Any>? = null,
)
