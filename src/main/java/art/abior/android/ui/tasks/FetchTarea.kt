/*
 * Loads one tarea by id through ApiClient.api's getTarea and returns its result.
 */
package art.abior.android.ui.tasks

import art.abior.android.data.api.ApiClient

internal suspend fun fetchTarea(tareaId: String) =
    ApiClient.api.getTarea(tareaId)
