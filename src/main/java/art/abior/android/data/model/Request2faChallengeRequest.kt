package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Asks for a one-time code before a sensitive change; purpose names the change ("2fa_change").
 */
data class Request2faChallengeRequest(
    val purpose: String,
    @SerializedName("current_password") val currentPassword: String,
)
