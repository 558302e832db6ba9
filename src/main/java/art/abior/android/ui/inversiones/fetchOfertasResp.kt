/*
 * Fetches sale offers for an entity, always with the fixed "activa" argument, passing the caller's
 * cache string through.
 */
package art.abior.android.ui.inversiones

import art.abior.android.data.api.AbiorApi

suspend fun fetchOfertasResp(api: AbiorApi, entidadId: String, cache: String): retrofit2.Response<art.abior.android.data.model.PaginatedResponse<Map<String, Any?>>> =
    api.getOfertasVentaAccion(entidadId, "activa", cache)
