package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * A gafete's public key. `user_id` may be absent.
 */
data class GafetePubkeyDto(
    @SerializedName("gafete_id") val gafeteId: String,
    @SerializedName("user_id") val userId: String? = null,
    @SerializedName("public_key") val publicKey: String,
)
