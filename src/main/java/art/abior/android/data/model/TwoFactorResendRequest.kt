/*
 * Request body naming the pending challenge, sent under the challenge_id key.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class TwoFactorResendRequest(
    @SerializedName("challenge_id") val challengeId: String,
)
