package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Edición (PATCH) de una solicitud de desarrollo; a diferencia del alta lleva notas_proceso y status.
 */
data class ActualizarSolicitudBody(
    val alias: String,
    val desc: String? = null,
    @SerializedName("desc_breve") val descBreve: String? = null,
    @SerializedName("prompt_original") val promptOriginal: String? = null,
    @SerializedName("notas_proceso") val notasProceso: String? = null,
    @SerializedName("tipo_solicitado") val tipoSolicitado: String? = null,
    val origen: String? = null,
    val prioridad: String? = null,
    val status: String? = null,
    val emprendimiento: String? = null,
)
