/*
 * Requests the paginated detonante list for one object, identified by its content type model and
 * id, from the shared API.
 */
package art.abior.android.ui.shared

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.DetonanteDto
import art.abior.android.data.model.PaginatedResponse

import retrofit2.Response

suspend fun fetchDetonantes(contentTypeModel: String, objectId: String): Response<PaginatedResponse<DetonanteDto>> {
    return ApiClient.api.getDetonantes(contentTypeModel, objectId)
}
