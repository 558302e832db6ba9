/*
 * Models a reply that may flag a second-factor challenge (requires2fa, challengeId, expiresIn) or
 * carry access and refresh tokens; every field is optional.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class TwoFactorChallengeResponse(
    @SerializedName("requires_2fa") val requires2fa: Boolean = false,
    @SerializedName("challenge_id") val challengeId: String? = null,
    @SerializedName("expires_in") val expiresIn: Int? = null,
    val access: String? = null,
    val refresh: String? = null,
)
