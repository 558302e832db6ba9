/*
 * Describes one actuator with its current state as a free-form map; only id is required.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class IotEstadoActuador(
    val id: String,
    val code: String? = null,
    val name: String? = null,
    val tipo: String? = null,
    @SerializedName("estado_actual") val estadoActual: Map<String, Any?>? = null,
)
