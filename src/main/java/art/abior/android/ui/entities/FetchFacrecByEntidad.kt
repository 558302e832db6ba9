/*
 * Forwards entidadId to AbiorApi for FacrecDto records and returns the paginated Response as is,
 * leaving success checks to the caller.
 */
package art.abior.android.ui.entities

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.FacrecDto
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

suspend fun fetchFacrecByEntidad(api: AbiorApi, entidadId: String): Response<PaginatedResponse<FacrecDto>> =
    api.getFacrecByEntidad(entidadId)
