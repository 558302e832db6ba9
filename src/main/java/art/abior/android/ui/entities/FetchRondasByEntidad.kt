/*
 * Requests the RondaDto page for one entidadId from AbiorApi and returns the Response unchanged,
 * with no status or body handling here.
 */
package art.abior.android.ui.entities

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.PaginatedResponse
import art.abior.android.data.model.RondaDto
import retrofit2.Response

suspend fun fetchRondasByEntidad(api: AbiorApi, entidadId: String): Response<PaginatedResponse<RondaDto>> =
    api.getRondasByEntidad(entidadId)
