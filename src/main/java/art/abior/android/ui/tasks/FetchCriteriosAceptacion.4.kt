package art.abior.android.ui.tasks

import art.abior.android.data.api.ApiClient

/**
 * Criteria are always requested with the fixed first argument "tarea" followed by the task id.
 */
private suspend fun fetchCriteriosAceptacion(tareaId: String) =
    ApiClient.api.getCriteriosAceptacion(
        "tarea",
        tareaId
    )
