/*
 * Setup reply carrying the challenge identifier and its lifetime, read from expires_in.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class TwoFactorSetupResponse(
    @SerializedName("challenge_id") val challengeId: String,
    @SerializedName("expires_in") val expiresIn: Int = 300,
)
