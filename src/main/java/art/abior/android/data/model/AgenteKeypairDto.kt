package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Metadata de un keypair de agente: sólo expone metadata y la public_key.
 */
data class AgenteKeypairDto(
    val id: String? = null,

    val agente: String,

    @SerializedName("public_key")
    val publicKey: String,

    @SerializedName("activated_by")
    val activatedBy: String? = null,

    @SerializedName("created_at")
    val createdAt: String? = null,

    @SerializedName("updated_at")
    val updatedAt: String? = null
)
