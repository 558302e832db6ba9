package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Body de la aprobación de un grant de curso pendiente; lleva la DEK cifrada.
 */
data class PendingCursoGrantApproveBody(
    @SerializedName("encrypted_dek") val encryptedDek: String,
)
