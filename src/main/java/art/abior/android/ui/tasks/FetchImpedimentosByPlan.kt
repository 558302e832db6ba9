package art.abior.android.ui.tasks

import art.abior.android.data.api.ApiClient
import art.abior.android.data.api.ApiConfig
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

/**
 * Charge les impédiments d'un plan, sans passer par le cache.
 */
suspend fun fetchImpedimentosByPlan(planId: String): Response<PaginatedResponse<Map<String, Any>>> {
    // Passing "no-cache" makes every call reach the server, so callers always get fresh
    // impediments, never a cached page.
    return ApiClient.api.getImpedimentosByPlan(planId, ApiConfig.DEFAULT_PAGE_SIZE, cacheControl = "no-cache")
}
