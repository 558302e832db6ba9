/*
 * Deletes an order line by its id through the shared ApiClient; deleteOrdenLinea calls it on
 * Dispatchers.IO.
 */
package art.abior.android.ui.compras

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.OrdenLineaDto
import retrofit2.Response

internal suspend fun deleteOrdenLineaRequest(linea: OrdenLineaDto): Response<Unit> {
    return ApiClient.api.deleteOrdenLinea(linea.id)
}
