/*
 * Asks AbiorApi for an entidad's FacexpDto page and hands back the Retrofit Response unchanged, so
 * callers check status and body.
 */
package art.abior.android.ui.entities

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.FacexpDto
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

suspend fun fetchFacexpByEntidad(api: AbiorApi, entidadId: String): Response<PaginatedResponse<FacexpDto>> =
    api.getFacexpByEntidad(entidadId)
