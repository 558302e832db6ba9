package art.abior.android.ui.tasks

import art.abior.android.data.api.AbiorApi
import retrofit2.Response

/**
 * Fetches a proceso by ID.
 */
suspend fun fetchProceso(
    api: AbiorApi,
    procesoId: String,
): Response<Map<String, Any?>> =
    api.getProceso(procesoId)
