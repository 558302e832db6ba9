/*
 * Wraps the inputs for approving one access request in a no-argument function object; each
 * invocation hands the same captured scope, states, callback and request to approve.
 */
package art.abior.android.ui.credacs

import art.abior.android.data.model.CredacAccessRequestDto
import kotlinx.coroutines.CoroutineScope

class ApproveRequestAction(
    private val scope: CoroutineScope,
    private val error: androidx.compose.runtime.MutableState<String>,
    private val loading: androidx.compose.runtime.MutableState<Boolean>,
    private val onResolved: () -> Unit,
    private val request: CredacAccessRequestDto,
) : () -> Unit {
    override fun invoke() {
        approve(scope, error, loading, onResolved, request)
    }
}
