package art.abior.android.ui.tasks

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.CriterioAceptacionDto
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

/**
 * Asks for acceptance criteria whose owner type is "quehacer"; the response is one page.
 */
internal suspend fun fetchCriteriosAceptacion(quehacerId: String): Response<PaginatedResponse<CriterioAceptacionDto>> =
    ApiClient.api.getCriteriosAceptacion("quehacer", quehacerId)
