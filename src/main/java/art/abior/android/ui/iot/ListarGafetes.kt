/*
 * Fetches the gafetes of one emprendimiento through the shared API client and returns the
 * paginated Retrofit response unchanged.
 */
package art.abior.android.ui.iot

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.GafeteDto
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

internal suspend fun listarGafetes(emprendimientoId: String): Response<PaginatedResponse<GafeteDto>> =
    ApiClient.api.getGafetes(emprendimientoId)
