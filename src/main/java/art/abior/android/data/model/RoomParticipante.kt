/*
 * Describes one room member listed in Room.participantes, with tipo defaulting to "user" and
 * responde, proveedor and modoConfirmacion left nullable.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class RoomParticipante(
    val tipo: String = "user",
    val id: String = "",
    val alias: String = "",
    @SerializedName("avatar_url")
    val avatarUrl: String? = null,
    val responde: Boolean? = null,
    val proveedor: String? = null,
    @SerializedName("modo_confirmacion")
    val modoConfirmacion: String? = null
)
