package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Respuesta del cambio de contraseña.
 * @param access Nuevo access token para la sesión actual, si se emitió.
 * @param refresh Nuevo refresh token, si se emitió.
 */
data class ChangePasswordResponse(
    val detail: String? = null,
    @SerializedName("logout_others_applied") val logoutOthersApplied: Boolean = false,
    val access: String? = null,
    val refresh: String? = null,
)
