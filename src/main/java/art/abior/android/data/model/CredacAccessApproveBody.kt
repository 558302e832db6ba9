/*
 * Wraps the single required encryptedDek, which is sent under the JSON key encrypted_dek.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class CredacAccessApproveBody(
    @SerializedName("encrypted_dek")
    val encryptedDek: String,
)
