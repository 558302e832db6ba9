package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Turns 2FA on once the challenge code was verified; the password is sent again when known.
 */
data class TwoFactorEnableRequest(
    @SerializedName("device_name") val deviceName: String,
    val password: String? = null,
)
