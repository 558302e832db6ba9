/*
 * Loads one requisition by id and returns the raw Retrofit response unparsed.
 */
package art.abior.android.ui.compras

import art.abior.android.data.api.AbiorApi
import retrofit2.Response

internal suspend fun fetchRequisicion(api: AbiorApi, requisicionId: String): Response<Map<String, Any?>> =
    api.getRequisicion(requisicionId)
