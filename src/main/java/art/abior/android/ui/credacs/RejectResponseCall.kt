/*
 * Builds the rejection body from the sub-dialog's message and block-future states and sends it
 * through the shared ApiClient.api.
 */
package art.abior.android.ui.credacs

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.CredacAccessRejectBody
import art.abior.android.data.model.CredacAccessRequestDto
import retrofit2.Response

class RejectResponseCall(
    private val requestId: String,
    private val messageState: androidx.compose.runtime.MutableState<String>,
    private val blockFutureState: androidx.compose.runtime.MutableState<Boolean>,
) {
    suspend fun run(): Response<CredacAccessRequestDto> {
        val api = ApiClient.api
        // A blank message is sent as null, so whitespace-only input such as "   " counts as no
        // message.
        val msg = rejectSubDialogMessage(messageState).takeIf { it.isNotBlank() }
        val blockFuture = blockFutureState.rejectSubDialogBlockFutureValue()
        val body = CredacAccessRejectBody(msg, blockFuture)
        return api.rejectCredacAccessRequest(requestId, body)
    }
}
