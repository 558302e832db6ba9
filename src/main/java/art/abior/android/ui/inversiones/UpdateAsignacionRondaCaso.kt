package art.abior.android.ui.inversiones

import art.abior.android.data.api.ApiClient

/**
 * Suspends; id selects the assignment and body carries the changed fields.
 */
private suspend fun updateAsignacionRondaCaso(id: String, body: Map<String, Any?>) =
    ApiClient.api.updateAsignacionRondaCaso(id, body)
