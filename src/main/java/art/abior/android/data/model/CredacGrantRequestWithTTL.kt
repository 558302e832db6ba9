package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Extensión de [art.abior.android.data.model.CredacGrantRequest] con TTL opcional.
 */
data class CredacGrantRequestWithTTL(
    val gafete: String,
    @SerializedName("encrypted_dek")
    val encryptedDek: String,
    /**
     * Tiempo de vigencia del grant en minutos; opcional.
     */
    @SerializedName("expires_at_minutes")
    val expiresAtMinutes: Int? = null,
)
