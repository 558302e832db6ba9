package art.abior.android.data.model

/**
 * Turns 2FA off once the challenge code was verified; the password is sent again when known.
 */
data class TwoFactorDisableRequest(
    val password: String? = null,
)
