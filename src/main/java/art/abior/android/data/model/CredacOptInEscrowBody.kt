package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Body para opt-in al escrow.
 */
data class CredacOptInEscrowBody(
    @SerializedName("encrypted_dek_for_escrow")
    val encryptedDekForEscrow: String,
)
