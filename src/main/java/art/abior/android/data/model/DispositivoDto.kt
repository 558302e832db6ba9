/*
 * Holds one device record as read from the API, with Gson mapping each snake_case JSON key named
 * in @SerializedName onto its camelCase property. Besides the fields sent at creation, it carries
 * server-side state: polling interval, last contact, online status and assignment details.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only id and alias lack defaults, so Kotlin callers must always supply those two; timestamps stay
 * as raw strings, unparsed.
 */
data class DispositivoDto(
    val id: String,
    val alias: String,
    @SerializedName("desc_breve") val descBreve: String? = null,
    val desc: String? = null,
    val ref: String? = null,
    val emprendimiento: String? = null,
    val responsable: String? = null,
    val modelo: String? = null,
    @SerializedName("driver_key") val driverKey: String = "mqtt_native",
    @SerializedName("api_url") val apiUrl: String? = null,
    @SerializedName("api_extra") val apiExtra: Map<String, Any>? = null,
    @SerializedName("polling_interval_seconds") val pollingIntervalSeconds: Int = 300,
    @SerializedName("last_seen_at") val lastSeenAt: String? = null,
    val online: Boolean = false,
    val status: String? = null,
    @SerializedName("asignado_a") val asignadoA: String? = null,
    @SerializedName("asignado_a_nombre") val asignadoANombre: String? = null,
    @SerializedName("asignado_por_nombre") val asignadoPorNombre: String? = null,
    @SerializedName("asignado_at") val asignadoAt: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
)
