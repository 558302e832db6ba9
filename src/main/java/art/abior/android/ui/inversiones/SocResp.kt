/*
 * Fetches one entidad's socios as paginated SocioDto through the passed api, leaving HTTP errors
 * inside the returned response.
 */
package art.abior.android.ui.inversiones

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.PaginatedResponse
import art.abior.android.data.model.SocioDto
import retrofit2.Response

internal suspend fun socResp(api: AbiorApi, entidadId: String): Response<PaginatedResponse<SocioDto>> {
    return api.getSociosByEntidad(entidadId)
}
