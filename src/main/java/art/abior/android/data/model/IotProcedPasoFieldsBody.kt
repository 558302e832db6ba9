/*
 * Optional IoT fields for a procedure step; every field is nullable and defaults to null, so any
 * subset can be set.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class IotProcedPasoFieldsBody(
    @SerializedName("iot_actuador") val iotActuador: String? = null,
    @SerializedName("iot_comando_payload") val iotComandoPayload: Map<String, Any?>? = null,
    @SerializedName("iot_esperar_segundos") val iotEsperarSegundos: Int? = null,
    @SerializedName("iot_modo") val iotModo: String? = null,
)
