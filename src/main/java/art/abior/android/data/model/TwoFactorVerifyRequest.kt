/*
 * Request body submitting a code for a challenge, with rememberDevice and deviceName sent under
 * snake_case keys.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class TwoFactorVerifyRequest(
    @SerializedName("challenge_id") val challengeId: String,
    val code: String,
    @SerializedName("remember_device") val rememberDevice: Boolean,
    @SerializedName("device_name") val deviceName: String,
)
