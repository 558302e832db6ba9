package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Body para crear el grant de un gafete.
 */
data class CredacGrantRequest(
    /** ID del gafete al que se otorga. */
    val gafete: String,
    /** Blob del DEK cifrado. */
    @SerializedName("encrypted_dek")
    val encryptedDek: String,
)
