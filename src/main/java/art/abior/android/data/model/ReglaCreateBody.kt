package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Cuerpo para crear una regla.
 * Umbrales son nullable.
 */
data class ReglaCreateBody(
    val alias: String,
    val emprendimiento: String,
    val sensor: String,
    val operador: String,

    @SerializedName("umbral_min") val umbralMin: Double? = null,
    @SerializedName("umbral_max") val umbralMax: Double? = null,

    @SerializedName("actuador_objetivo") val actuadorObjetivo: String,
    @SerializedName("comando_payload")   val comandoPayload: Map<String, Any> = emptyMap(),

    @SerializedName("ventana_minutos")     val ventanaMinutos: Int = 1,
    @SerializedName("cooldown_segundos")   val cooldownSegundos: Int = 60,
    @SerializedName("histeresis_pct")      val histeresisPct: Double = 0.0,

    @SerializedName("desc_breve") val descBreve: String? = null,
    val activa: Boolean = true,
)
