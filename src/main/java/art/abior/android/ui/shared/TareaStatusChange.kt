package art.abior.android.ui.shared

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.TareaDto
import art.abior.android.ui.tasks.toStatusPillError

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Lambda de cycle-change: recibe el nuevo status y aplica el cambio via API. */
internal suspend fun handleStatusChange(t: TareaDto, newStatus: String): String? {
    // The network call runs on the IO dispatcher so a caller on the main thread is not blocked.
    val resp = withContext(Dispatchers.IO) {
        ApiClient.api.updateTareaStatus(t.id, mapOf("status" to newStatus))
    }
    // The result is the pill error text that toStatusPillError derives from the response.
    return resp.toStatusPillError()
}
