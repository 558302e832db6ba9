/*
 * Fetches an emprendimiento's dashboard by id as an untyped map, returning the Retrofit response
 * without checking its status.
 */
package art.abior.android.ui.emprendimientos

import art.abior.android.data.api.AbiorApi
import retrofit2.Response

suspend fun fetchEmprendimientoDashboard(api: AbiorApi, emprendimientoId: String): Response<Map<String, Any>> =
    api.getEmprendimientoDashboard(emprendimientoId)
