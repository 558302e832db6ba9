/*
 * Deletes a target off the main thread, then removes every entry with the same id from the
 * observed list.
 */
package art.abior.android.ui.shared

import androidx.compose.runtime.MutableState
import art.abior.android.data.model.AvisoTargetDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun removeAvisoTargetAction(
    target: AvisoTargetDto,
    avisoTargets: MutableState<List<AvisoTargetDto>>
) {
    try {
        withContext(Dispatchers.IO) { deleteAvisoTargetRequest(target) }
        // Runs only when the request returns without throwing; an exception leaves the list
        // unchanged.
        avisoTargets.value = avisoTargets.value.filter { it.id != target.id }
    } catch (_: Exception) {}
}
