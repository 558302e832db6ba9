/*
 * Carries ciphertext strings keyed by string, plus the encrypted DEK and the key-derivation salt,
 * iteration count and algorithm, each possibly null.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class CredacCipherDto(
    val ciphertexts: Map<String, String> = emptyMap(),
    @SerializedName("encrypted_dek") val encryptedDek: String? = null,
    @SerializedName("kdf_salt") val kdfSalt: String? = null,
    @SerializedName("kdf_iterations") val kdfIterations: Int? = null,
    @SerializedName("kdf_algorithm") val kdfAlgorithm: String? = null,
)
