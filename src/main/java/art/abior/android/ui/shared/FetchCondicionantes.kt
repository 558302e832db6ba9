/*
 * Requests the condicionantes attached to one object, given its content type model and id. The
 * caller switches to the IO dispatcher before calling it.
 */
package art.abior.android.ui.shared

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.CondicionanteDto
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

suspend fun fetchCondicionantes(
    contentTypeModel: String,
    objectId: String,
): Response<PaginatedResponse<CondicionanteDto>> = ApiClient.api.getCondicionantes(contentTypeModel, objectId)
