/*
 * Passes the proveedor id straight to getArticulosByProveedor and returns the Retrofit response,
 * whose items are untyped maps.
 */
package art.abior.android.ui.compras

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

internal suspend fun articulosByProveedorRequest(api: AbiorApi, proveedorId: String): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>> {
    return api.getArticulosByProveedor(proveedorId)
}
