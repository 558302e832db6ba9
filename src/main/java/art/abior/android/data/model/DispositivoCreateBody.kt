package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Body para crear un dispositivo.
 */
data class DispositivoCreateBody(
    val alias: String,
    val emprendimiento: String,
    val responsable: String? = null,
    @SerializedName("desc_breve") val descBreve: String? = null,
    val ref: String? = null,
    @SerializedName("driver_key") val driverKey: String = "mqtt_native",
    val modelo: String? = null,
    @SerializedName("api_url") val apiUrl: String? = null,
    @SerializedName("api_extra") val apiExtra: Map<String, Any>? = null,
)
