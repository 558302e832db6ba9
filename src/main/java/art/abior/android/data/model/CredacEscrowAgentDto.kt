package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * DTO de un agente de escrow de estación.
 */
data class CredacEscrowAgentDto(
    val id: String,
    val emprendimiento: String,
    @SerializedName("public_key") val publicKey: String,
    val activo: Boolean = false,
    @SerializedName("activated_by") val activatedBy: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("updated_at") val updatedAt: String? = null,
)
