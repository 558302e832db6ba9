/*
 * Sends a new status for one tarea as a single-entry map whose key is "status".
 */
package art.abior.android.ui.tasks

import art.abior.android.data.api.ApiClient

internal suspend fun updateTareaStatus(tareaId: String, newStatus: String) =
    ApiClient.api.updateTareaStatus(
        tareaId,
        mapOf("status" to newStatus)
    )
