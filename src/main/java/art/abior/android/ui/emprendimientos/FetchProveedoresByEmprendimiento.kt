/*
 * Fetches an emprendimiento's proveedores as paginated untyped maps; @JvmSuppressWildcards stops
 * Any? from becoming a Java wildcard, keeping the declared type plain.
 */
package art.abior.android.ui.emprendimientos

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

suspend fun fetchProveedoresByEmprendimiento(
    api: AbiorApi,
    emprendimientoId: String
): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>> {
    return api.getProveedoresByEmprendimiento(emprendimientoId)
}
