/*
 * Requests the tareas of one quehacer through the shared ApiClient and forwards cc as
 * cache-control.
 */
package art.abior.android.ui.shared

import art.abior.android.data.model.TareaDto

internal suspend fun fetchTareasByQuehacer(quehacerId: String?, cc: String): retrofit2.Response<art.abior.android.data.model.PaginatedResponse<TareaDto>> {
    val api = art.abior.android.data.api.ApiClient.api
    // A null quehacerId throws NullPointerException.
    return api.getTareasByQuehacer(quehacerId!!, cacheControl = cc)
}
