package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Alta de una solicitud de desarrollo (desar/solicitudes-desar/); los campos null no se envían.
 */
data class CrearSolicitudBody(
    val alias: String,
    val desc: String? = null,
    @SerializedName("desc_breve") val descBreve: String? = null,
    @SerializedName("prompt_original") val promptOriginal: String? = null,
    @SerializedName("tipo_solicitado") val tipoSolicitado: String? = null,
    val origen: String? = null,
    val prioridad: String? = null,
    val emprendimiento: String? = null,
    @SerializedName("notas_proceso") val notasProceso: String? = null,
    val status: String? = null,
)
