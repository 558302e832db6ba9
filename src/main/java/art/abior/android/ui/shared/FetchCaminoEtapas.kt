package art.abior.android.ui.shared

import androidx.compose.runtime.MutableState
import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

/** Fetches the camino etapas for the resolved id. */
suspend fun fetchCaminoEtapas(
    api: AbiorApi,
    resolvedEmpId: MutableState<String>,
): Response<PaginatedResponse<Map<String, Any>>> =
    api.getCaminoetapasMkt(resolvedEmpId.value)
