/*
 * Carries a new encrypted private key with its key-derivation salt, iterations and algorithm name.
 * It has no public key field, unlike UserKeypairDto.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class UserKeypairRotateMasterRequest(
    @SerializedName("encrypted_private_key") val encryptedPrivateKey: String,
    @SerializedName("kdf_salt") val kdfSalt: String,
    @SerializedName("kdf_iterations") val kdfIterations: Int = 600_000,
    @SerializedName("kdf_algorithm") val kdfAlgorithm: String = "PBKDF2-SHA256",
)
