/*
 * One sensor with its latest reading; ultimoValor is a nullable Double, so an absent reading stays
 * null, not zero.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class IotEstadoSensor(
    val id: String,
    val code: String? = null,
    val name: String? = null,
    val unit: String? = null,
    @SerializedName("ultimo_valor") val ultimoValor: Double? = null,
    @SerializedName("ultima_lectura_at") val ultimaLecturaAt: String? = null,
)
