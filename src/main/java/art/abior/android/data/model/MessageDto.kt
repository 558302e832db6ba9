/*
 * Holds one chat message read from JSON with Gson. @SerializedName maps snake_case keys such as
 * tipo_mensaje onto camelCase properties, and every other field uses its own name as the key.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only id and room have no default. The nullable ciphertextB64, ivB64 and myWrappedDekB64 sit
 * beside isEncrypted, which defaults to false, and tipoMensaje defaults to "texto".
 */
data class MessageDto(
    val id: String,
    val room: String,
    val user: String? = null,
    val agente: String? = null,
    val username: String = "",
    val content: String = "",
    val created: String = "",
    @SerializedName("tipo_mensaje") val tipoMensaje: String = "texto",
    @SerializedName("tool_metadata") val toolMetadata: Map<String, Any?> = emptyMap(),
    @SerializedName("remitente_tipo") val remitenteTipo: String = "",
    @SerializedName("remitente_alias") val remitenteAlias: String = "",
    @SerializedName("remitente_avatar_url") val remitenteAvatarUrl: String? = null,
    @SerializedName("is_encrypted") val isEncrypted: Boolean = false,
    @SerializedName("ciphertext_b64") val ciphertextB64: String? = null,
    @SerializedName("iv_b64") val ivB64: String? = null,
    @SerializedName("my_wrapped_dek_b64") val myWrappedDekB64: String? = null,
)
