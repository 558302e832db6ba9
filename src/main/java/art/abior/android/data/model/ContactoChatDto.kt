/*
 * Holds one chat contact read by Gson; snake_case JSON keys map to camelCase fields, and
 * constructor defaults include tipo "user" and empty id and alias.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class ContactoChatDto(
    val tipo: String = "user",
    val id: String = "",
    val alias: String = "",
    @SerializedName("avatar_url") val avatarUrl: String? = null,
    val responde: Boolean? = null,
    val proveedor: String? = null,
    @SerializedName("modo_confirmacion") val modoConfirmacion: String? = null
)
