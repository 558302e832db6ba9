package art.abior.android.ui.shared

import androidx.compose.runtime.MutableState
import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

/** Fetches the perfiles for the resolved id. */
suspend fun fetchPerfiles(
    api: AbiorApi,
    resolvedEmpId: MutableState<String>,
): Response<PaginatedResponse<Map<String, Any?>>> =
    api.getPerfilesMkt(resolvedEmpId.value)
