/*
 * Marks a requisition as completed by id and returns the raw response, whose map is typed with
 * non-null values.
 */
package art.abior.android.ui.compras

import art.abior.android.data.api.AbiorApi
import retrofit2.Response

internal suspend fun marcarRequisicionCompletada(
    api: AbiorApi,
    requisicionId: String,
): Response<Map<String, Any>> = api.marcarRequisicionCompletada(requisicionId)
