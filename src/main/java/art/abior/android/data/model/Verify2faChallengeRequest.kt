package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Answers a challenge from Request2faChallengeRequest with the received code.
 */
data class Verify2faChallengeRequest(
    @SerializedName("challenge_id") val challengeId: String,
    val code: String,
    @SerializedName("trust_device") val trustDevice: Boolean = false,
)
