package art.abior.android.ui.inversiones

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.PaginatedResponse

import retrofit2.Response

// =====================================================================================
// Tab: Tenencias
// =====================================================================================

private suspend fun fetchTenenciasBySocio(
    api: AbiorApi,
    socioId: String,
    cache: String,
): Response<PaginatedResponse<Map<String, Any>>> =
    api.getTenenciasBySocio(socioId, cacheControl = cache)
