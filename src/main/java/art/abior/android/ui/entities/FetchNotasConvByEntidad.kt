/*
 * Retrieves an entidad's NotaConvDto records via AbiorApi and returns the paginated Response as
 * received, so callers must test success before reading the body.
 */
package art.abior.android.ui.entities

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.NotaConvDto
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

suspend fun fetchNotasConvByEntidad(api: AbiorApi, entidadId: String): Response<PaginatedResponse<NotaConvDto>> =
    api.getNotasConvByEntidad(entidadId)
