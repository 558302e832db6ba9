/*
 * Sends a body setting "status" to "recibida" for the given order and returns the server's
 * OrdenDto response.
 */
package art.abior.android.ui.compras

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.OrdenDto
import kotlin.collections.mapOf
import retrofit2.Response

internal suspend fun updateOrdenStatusRequest(ordenId: String): Response<OrdenDto> {
    return ApiClient.api.updateOrdenStatus(ordenId, mapOf("status" to "recibida"))
}
