/*
 * Cancels the user's pending access request for a credac through the API on the IO dispatcher. On
 * a successful response it clears the pending-request state and then refreshes the access requests
 * using the same states.
 */
package art.abior.android.ui.credacs

import androidx.compose.runtime.MutableState

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.CredacAccessRequestDto
import art.abior.android.data.model.CredacDto

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun cancelMyPendingRequest(
    pendingId: String,
    myPendingRequest: MutableState<CredacAccessRequestDto?>,
    scope: CoroutineScope,
    credac: CredacDto,
    myRejectedBlocked: MutableState<CredacAccessRequestDto?>
) {
    try {
        val resp = withContext(Dispatchers.IO) {
            ApiClient.api.cancelCredacAccessRequest(pendingId)
        }
        // A non-successful response leaves the pending state as it was, and any exception thrown
        // by the call ends the function with no state change.
        if (resp.isSuccessful) {
            setMyPendingRequest(myPendingRequest, null)
            refreshMyAccessRequests(scope, credac, myPendingRequest, myRejectedBlocked)
        }
    } catch (_: Exception) {}
}
