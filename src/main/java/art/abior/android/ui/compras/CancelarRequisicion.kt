/*
 * Cancels a requisition by id, passing the caller's body unchanged to the API and returning its
 * raw response.
 */
package art.abior.android.ui.compras

import art.abior.android.data.api.AbiorApi
import retrofit2.Response

internal suspend fun cancelarRequisicion(
    api: AbiorApi,
    requisicionId: String,
    body: Map<String, Any>,
): Response<Map<String, Any?>> = api.cancelarRequisicion(requisicionId, body)
