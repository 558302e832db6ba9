/*
 * Holds one ticket record from JSON. In code, categoria, prioridad and status default to
 * "pregunta", "media" and "abierto".
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class TicketDto(
    val id: String,
    val alias: String,
    val desc: String? = "",
    val categoria: String? = "pregunta",
    val prioridad: String? = "media",
    val status: String? = "abierto",
    val respuesta: String? = null,
    @SerializedName("usuario_nombre") val usuarioNombre: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
)
