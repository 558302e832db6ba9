/*
 * Resend reply whose expiresIn stays null when the JSON omits it.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class TwoFactorResendResponse(
    @SerializedName("expires_in") val expiresIn: Int? = null,
)
