/*
 * Holds a command for one actuator; actuadorCode is sent under the JSON key actuador_code, and
 * valor is optional.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class IotComandoBody(
    @SerializedName("actuador_code") val actuadorCode: String,
    val accion: String,
    val valor: Any? = null,
)
