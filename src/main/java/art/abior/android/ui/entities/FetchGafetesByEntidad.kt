/*
 * Gets the GafeteDto page for one entidad from AbiorApi and passes the Retrofit Response through
 * untouched for the caller to inspect.
 */
package art.abior.android.ui.entities

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.GafeteDto
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

suspend fun fetchGafetesByEntidad(api: AbiorApi, entidadId: String): Response<PaginatedResponse<GafeteDto>> =
    api.getGafetesByEntidad(entidadId)
