/*
 * Request body pairing a challenge identifier with the entered code.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class TwoFactorVerifySetupRequest(
    @SerializedName("challenge_id") val challengeId: String,
    val code: String,
)
