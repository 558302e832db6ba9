package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * New support ticket (soporte/tickets/); the description travels as `desc`, as TicketDto reads it.
 */
data class CreateTicketRequest(
    val alias: String,
    @SerializedName("desc") val descripcion: String,
    val categoria: String,
    val prioridad: String,
)
