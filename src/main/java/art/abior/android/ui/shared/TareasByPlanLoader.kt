package art.abior.android.ui.shared

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.PaginatedResponse
import art.abior.android.data.model.TareaDto

import retrofit2.Response

/** Tareas de un plan, con los valores por defecto de la API salvo cc. */
internal suspend fun tareasByPlan(planId: String, cc: String): Response<PaginatedResponse<TareaDto>> =
    ApiClient.api.getTareasByPlan(planId, cacheControl = cc)
