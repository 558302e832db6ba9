/*
 * Describes a chat room as decoded from JSON by Gson. Members and the latest message nest as
 * RoomParticipante and RoomLastMessage, and SerializedName maps the snake_case keys.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * users and agentes hold bare strings, while participantes carries an alias, an avatar and
 * settings for each member.
 */
data class Room(
    val id: String,
    val name: String,
    val users: List<String> = emptyList(),
    val agentes: List<String> = emptyList(),
    val tipo: String = "grupal",
    val emprendimiento: String? = null,
    val participantes: List<RoomParticipante> = emptyList(),
    @SerializedName("last_message")
    val lastMessage: RoomLastMessage? = null,
    // Modo de cifrado extremo a extremo; "plain" si no viene indicado
    @SerializedName("e2ee_mode")
    val e2eeMode: String = "plain",
    @SerializedName("e2ee_activated_at")
    val e2eeActivatedAt: String? = null
)
