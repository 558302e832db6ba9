/*
 * Fetches an entidad's SocioDto page through AbiorApi and hands the Retrofit Response straight
 * back for the caller to check.
 */
package art.abior.android.ui.entities

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.PaginatedResponse
import art.abior.android.data.model.SocioDto
import retrofit2.Response

suspend fun fetchSociosByEntidad(api: AbiorApi, entidadId: String): Response<PaginatedResponse<SocioDto>> =
    api.getSociosByEntidad(entidadId)
