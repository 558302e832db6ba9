/*
 * Fetches processes for one emprendimiento through the shared ApiClient rather than a passed-in
 * api.
 */
package art.abior.android.ui.shared

import androidx.compose.runtime.MutableState
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.PaginatedResponse
import art.abior.android.data.model.ProcesoDto
import retrofit2.Response

/**
 * The id is read from the state once per call.
 */
internal suspend fun fetchProcesosByEmprendimiento(resolvedEmpId: MutableState<String>): Response<PaginatedResponse<ProcesoDto>> =
    ApiClient.api.getProcesosByEmprendimiento(resolvedEmpId.value)
