/*
 * Gson model in which estado_actual becomes a Map<String, Any>, with JSON numbers read as Double
 * and nested objects as maps.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class ActuadorDto(
    val id: String,
    val name: String,
    val code: String? = null,
    val dispositivo: String,
    val tipo: String = "on_off",
    @SerializedName("estado_actual") val estadoActual: Map<String, Any>? = null,
    val ref: String? = null
)
