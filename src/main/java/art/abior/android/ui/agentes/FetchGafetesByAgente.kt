/*
 * Lists one agent's gafetes wrapped in a paginated response; this function sends no page or size
 * arguments.
 */
package art.abior.android.ui.agentes

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.GafeteDto
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

internal suspend fun fetchGafetesByAgente(agenteId: String): Response<PaginatedResponse<GafeteDto>> =
    ApiClient.api.getGafetesByAgente(agenteId)
