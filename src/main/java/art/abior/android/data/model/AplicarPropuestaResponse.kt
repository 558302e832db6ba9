package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Respuesta al aplicar una propuesta.
 *
 * [aplicados]: número de slots aplicados.
 * [noAutorizadas]: IDs de tareas no autorizadas (puede ser null).
 */
data class AplicarPropuestaResponse(
    val aplicados: Int = 0,
    @SerializedName("no_autorizadas")
    val noAutorizadas: List<String>? = null,
)
