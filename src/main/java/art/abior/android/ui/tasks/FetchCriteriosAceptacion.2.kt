package art.abior.android.ui.tasks

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.CriterioAceptacionDto
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

/**
 * Fetches acceptance criteria for a proceso.
 */
suspend fun fetchCriteriosAceptacion(
    procesoId: String,
): Response<PaginatedResponse<CriterioAceptacionDto>> =
    ApiClient.api.getCriteriosAceptacion("proceso", procesoId)
