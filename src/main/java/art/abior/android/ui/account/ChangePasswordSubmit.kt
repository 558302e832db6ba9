/*
 * Sends the current and new passwords and the logout_others flag to the change-password endpoint
 * off the main thread. On success it stores any rotated tokens, clears the fields, shows a toast
 * and calls onBack. On failure it puts a message into errorMsgState.
 */
package art.abior.android.ui.account

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import art.abior.android.data.api.ApiClient
import art.abior.android.data.local.TokenStore
import art.abior.android.data.model.AuthTokens
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun submitChangePassword(
    context: Context,
    onBack: () -> Unit,
    currentPasswordState: MutableState<String>,
    newPasswordState: MutableState<String>,
    logoutOthersState: MutableState<Boolean>,
    tokenStore: TokenStore,
    confirmPasswordState: MutableState<String>,
    errorMsgState: MutableState<String?>,
    isSubmittingState: MutableState<Boolean>,
) {
    try {
        val response = withContext(Dispatchers.IO) {
            ApiClient.api.changePassword(
                mapOf(
                    "current_password" to currentPasswordState.value,
                    "new_password" to newPasswordState.value,
                    "logout_others" to logoutOthersState.value
                )
            )
        }

        if (!response.isSuccessful) {
            // If parseDrfError returns null, the fixed fallback message is used.
            val detail = parseDrfError(response.errorBody()?.string())
            errorMsgState.value = detail ?: "No se pudo cambiar la contraseña, verifica tu contraseña actual."
        } else {
            // The body may be null even on success; every read is null-tolerant, so the token save
            // is skipped and the plain toast is shown.
            val body = response.body()
            val newAccess = body?.access
            val newRefresh = body?.refresh
            // Persist the rotated tokens only when the server returned both of them.
            if (!newAccess.isNullOrBlank() && !newRefresh.isNullOrBlank()) {
                withContext(Dispatchers.IO) {
                    tokenStore.save(AuthTokens(newAccess, newRefresh))
                }
            }

            // The fields are cleared only here, so after a failure the user can correct them and
            // retry.
            currentPasswordState.value = ""
            newPasswordState.value = ""
            confirmPasswordState.value = ""
            Toast.makeText(
                context,
                if (body?.logoutOthersApplied == true) {
                    "Contraseña actualizada y otras sesiones cerradas"
                } else {
                    "Contraseña actualizada"
                },
                Toast.LENGTH_SHORT
            ).show()
            onBack()
        }
    } catch (e: Exception) {
        // The message may be null, which gives "Error: null".
        errorMsgState.value = "Error: ${e.message}"
    }
    // This runs after success, an error response or a caught exception.
    isSubmittingState.value = false
}
