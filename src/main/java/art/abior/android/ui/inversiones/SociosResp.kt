/*
 * Fetches one entity's paginated partners by id and returns the raw Retrofit response for the
 * caller to check.
 */
package art.abior.android.ui.inversiones

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.PaginatedResponse
import art.abior.android.data.model.SocioDto
import retrofit2.Response

suspend fun sociosResp(api: AbiorApi, eid: String): Response<PaginatedResponse<SocioDto>> = api.getSociosByEntidad(eid)
