/*
 * Fetches one entidad's paginated acciones as untyped maps through the passed api, returning the
 * raw Retrofit response unchecked.
 */
package art.abior.android.ui.inversiones

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

internal suspend fun accResp(api: AbiorApi, entidadId: String): Response<PaginatedResponse<Map<String, Any?>>> {
    return api.getAccionesByEntidadRaw(entidadId)
}
