/*
 * Fetches one entidad's CasoInversionDto page, asking for an uncached result once refreshKey rises
 * above zero.
 */
package art.abior.android.ui.entities

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.CasoInversionDto
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

/** Network request for EntidadDetailScreen. */
suspend fun casosInversionRequest(api: AbiorApi, entidadId: String, refreshKey: Int): Response<PaginatedResponse<CasoInversionDto>> {
    // A refreshKey of 0 yields null, while any positive value, such as 1, sends "no-cache".
    val cacheBust = if (refreshKey > 0) "no-cache" else null
    return api.getCasosInversion(entidad = entidadId, cacheControl = cacheBust)
}
