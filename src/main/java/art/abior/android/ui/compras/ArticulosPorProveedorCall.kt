/*
 * Fetches the articles for one supplier id through the global ApiClient.api, returning that
 * suspend call's result.
 */
package art.abior.android.ui.compras

import art.abior.android.data.api.ApiClient

internal suspend fun articulosPorProveedorCall(proveedorId: String) =
    ApiClient.api.getArticulosByProveedor(proveedorId)
