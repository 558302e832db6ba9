/*
 * Request body carrying only the password, serialized under the key password.
 */
package art.abior.android.data.model

data class TwoFactorSetupRequest(
    val password: String,
)
