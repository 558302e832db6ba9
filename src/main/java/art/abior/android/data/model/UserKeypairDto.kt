/*
 * Carries a user keypair through Gson: a public key, an encrypted private key, and the salt,
 * iteration count and algorithm name for key derivation. The id and timestamps default to null, so
 * an instance can be built before those values are known.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class UserKeypairDto(
    val id: String? = null,
    @SerializedName("public_key") val publicKey: String,
    @SerializedName("encrypted_private_key") val encryptedPrivateKey: String,
    @SerializedName("kdf_salt") val kdfSalt: String,
    @SerializedName("kdf_iterations") val kdfIterations: Int = 600_000,
    @SerializedName("kdf_algorithm") val kdfAlgorithm: String = "PBKDF2-SHA256",
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("updated_at") val updatedAt: String? = null,
)
