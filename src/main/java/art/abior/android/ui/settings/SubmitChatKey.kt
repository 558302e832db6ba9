/*
 * Runs the chat key setup on the IO dispatcher and reports the outcome through the caller's
 * Compose states.
 */
package art.abior.android.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun submitChatKey(
    activePassphrase: String,
    context: Context,
    mode: MutableState<Mode>,
    pendingPassphraseTxt: MutableState<String?>,
    pendingAciff: MutableState<String?>,
    pendingRecoveryTxt: MutableState<String?>,
    recoveryWords: MutableState<List<String>?>,
    success: MutableState<Boolean>,
    hasKey: MutableState<Boolean>,
    error: MutableState<String?>,
    submitting: MutableState<Boolean>,
) {
    try {
        // Key generation, derivation and the network call run off the calling thread.
        withContext(Dispatchers.IO) {
            saveChatKey(
                activePassphrase = activePassphrase,
                context = context,
                mode = mode,
                pendingPassphraseTxt = pendingPassphraseTxt,
                pendingAciff = pendingAciff,
                pendingRecoveryTxt = pendingRecoveryTxt,
                recoveryWords = recoveryWords,
            )
        }
        success.value = true
        hasKey.value = true
    } catch (e: Exception) {
        // Any exception, including a backend rejection, becomes the shown error, and success stays
        // unchanged.
        error.value = "Error: ${e.message}"
    } finally {
        // Cleared on both paths so the submitting flag never stays set.
        submitting.value = false
    }
}
