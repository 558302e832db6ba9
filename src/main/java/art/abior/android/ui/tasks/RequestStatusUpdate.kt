package art.abior.android.ui.tasks

import art.abior.android.data.api.ApiClient

/**
 * Solicita un cambio de estado al backend.
 */
internal suspend fun requestStatusUpdate(quehacerId: String, newStatus: String) =
    ApiClient.api.updateQuehacerStatus(quehacerId, mapOf("status" to newStatus))
