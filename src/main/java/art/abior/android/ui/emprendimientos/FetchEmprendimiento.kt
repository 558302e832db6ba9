/*
 * Fetches one emprendimiento by id as an untyped string-keyed map, returning the raw Retrofit
 * response.
 */
package art.abior.android.ui.emprendimientos

import art.abior.android.data.api.AbiorApi
import retrofit2.Response

suspend fun fetchEmprendimiento(api: AbiorApi, emprendimientoId: String): Response<Map<String, Any>> =
    api.getEmprendimiento(emprendimientoId)
