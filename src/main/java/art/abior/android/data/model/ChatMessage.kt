package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

// ── Chat / Mensajes ──────────────────────────────────────────────────────────

data class ChatMessage(
    @SerializedName("conversacion_id")   val conversacionId: String = "",
    val message: String = "",
    @SerializedName("message_id")        val messageId: String = "",
    @SerializedName("roomName")          val roomName: String = "",
    @SerializedName("user_id")           val userId: String? = null,
    @SerializedName("agente_id")         val agenteId: String? = null,
    val username: String = "",
    val timestamp: String = "",
    @SerializedName("tipo_mensaje")      val tipoMensaje: String = "texto",
    @SerializedName("tool_metadata")     val toolMetadata: Map<String, Any?> = emptyMap(),
    // Campos de cifrado: si `is_encrypted` es true, el contenido viaja en
    // `ciphertext_b64` / `iv_b64`.
    @SerializedName("is_encrypted")      val isEncrypted: Boolean = false,
    @SerializedName("ciphertext_b64")    val ciphertextB64: String? = null,
    @SerializedName("iv_b64")            val ivB64: String? = null,
    // DEK envuelta para el usuario actual; puede ser null.
    @SerializedName("my_wrapped_dek_b64") val myWrappedDekB64: String? = null
)
