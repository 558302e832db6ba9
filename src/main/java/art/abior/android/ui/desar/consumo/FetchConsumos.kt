/*
 * Two overloads each list up to 100 consumos for a tarea, and the first also filters by
 * procedpaso. Both send no-cache once refreshKey is above zero, so any refresh after the first
 * load skips cached responses.
 */
package art.abior.android.ui.desar.consumo

import androidx.compose.runtime.MutableIntState

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.ConsumoDto
import art.abior.android.data.model.PaginatedResponse

import retrofit2.Response

internal suspend fun fetchConsumos(
    tareaId: String, procedpasoId: String, refreshKey: MutableIntState,
): Response<PaginatedResponse<ConsumoDto>> {
    val api = ApiClient.api
    // Skip the cache once the list has been refreshed at least once
    return api.listConsumos(tareaId, procedpasoId, pageSize = 100,
        cacheControl = if (refreshKey.intValue > 0) "no-cache" else null)
}

/**
 * Unlike the internal overload, this one is public and leaves out the procedpaso filter.
 */
suspend fun fetchConsumos(
    tareaId: String,
    refreshKey: MutableIntState,
): Response<PaginatedResponse<ConsumoDto>> {
    return ApiClient.api.listConsumos(
        tarea = tareaId,
        pageSize = 100,
        cacheControl = if (refreshKey.intValue > 0) "no-cache" else null,
    )
}
