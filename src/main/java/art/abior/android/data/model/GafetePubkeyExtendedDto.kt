package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Extended pubkey info: the gafete's owner user id, its agente id and an
 * is_agent flag alongside the public key.
 */
data class GafetePubkeyExtendedDto(
    @SerializedName("gafete_id") val gafeteId: String,
    @SerializedName("user_id") val userId: String? = null,
    @SerializedName("agente_id") val agenteId: String? = null,
    @SerializedName("is_agent") val isAgent: Boolean = false,
    @SerializedName("public_key") val publicKey: String,
)
