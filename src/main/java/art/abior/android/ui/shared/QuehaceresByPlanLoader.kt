package art.abior.android.ui.shared

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.PaginatedResponse
import art.abior.android.data.model.QuehacerDto

import retrofit2.Response

/** Quehaceres de un plan, con los valores por defecto de la API salvo cc. */
internal suspend fun quehaceresByPlan(planId: String, cc: String): Response<PaginatedResponse<QuehacerDto>> =
    ApiClient.api.getQuehaceresByPlan(planId, cacheControl = cc)
