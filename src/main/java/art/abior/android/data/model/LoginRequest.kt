/*
 * Login body; the property names are the JSON keys sent.
 */
package art.abior.android.data.model

data class LoginRequest(
    val email: String,
    val password: String,
)
