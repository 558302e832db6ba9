/*
 * Summarizes a room's latest message, nested in Room as lastMessage, with SerializedName mapping
 * the snake_case JSON keys.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class RoomLastMessage(
    val id: String = "",
    val content: String = "",
    val created: String = "",
    @SerializedName("tipo_mensaje")
    val tipoMensaje: String = "texto",
    @SerializedName("is_encrypted")
    val isEncrypted: Boolean = false,
    @SerializedName("remitente_alias")
    val remitenteAlias: String = ""
)
