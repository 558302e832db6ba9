/*
 * Approves a requisition by id through the given API and returns the raw Retrofit response.
 */
package art.abior.android.ui.compras

import art.abior.android.data.api.AbiorApi
import retrofit2.Response

internal suspend fun aprobarRequisicion(api: AbiorApi, requisicionId: String): Response<Map<String, Any?>> =
    api.aprobarRequisicion(requisicionId)
