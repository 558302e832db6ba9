/*
 * Snapshot of one device's status; online defaults to false and both lists default to empty in
 * Kotlin.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class IotEstadoDto(
    val dispositivo: String,
    val online: Boolean = false,
    @SerializedName("last_seen_at") val lastSeenAt: String? = null,
    val sensores: List<IotEstadoSensor> = emptyList(),
    val actuadores: List<IotEstadoActuador> = emptyList(),
)
