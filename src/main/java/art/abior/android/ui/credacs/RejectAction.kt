/*
 * Runs a rejection off the main thread and reports the result through Compose state: loading is
 * cleared on every path, success calls onRejected, and failure sets error.
 */
package art.abior.android.ui.credacs

import kotlinx.coroutines.Dispatchers

class RejectAction(
    private val onRejected: () -> Unit,
    private val requestId: String,
    private val messageState: androidx.compose.runtime.MutableState<String>,
    private val blockFutureState: androidx.compose.runtime.MutableState<Boolean>,
    private val loading: androidx.compose.runtime.MutableState<Boolean>,
    private val error: androidx.compose.runtime.MutableState<String>,
) {
    suspend fun run() {
        try {
            // Only the network call runs on Dispatchers.IO; the state updates and onRejected run
            // on the caller's dispatcher once withContext returns.
            val resp = kotlinx.coroutines.withContext(Dispatchers.IO) {
                RejectResponseCall(requestId, messageState, blockFutureState).run()
            }
            loading.setRejectSubDialogLoading(false)
            if (resp.isSuccessful) {
                onRejected()
            } else {
                // A non-success status becomes its code, so a 403 reply sets "Error 403".
                error.setRejectSubDialogError("Error ${resp.code()}")
            }
        } catch (e: Exception) {
            loading.setRejectSubDialogLoading(false)
            error.setRejectSubDialogError("Error: ${e.message ?: e.javaClass.simpleName}")
        }
    }
}
