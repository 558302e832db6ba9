/*
 * Sends the same getDetonantes request as fetchDetonantes; createDetonanteAndRefresh calls it to
 * reload the list after a creation.
 */
package art.abior.android.ui.shared

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.DetonanteDto
import art.abior.android.data.model.PaginatedResponse

import retrofit2.Response

suspend fun refetchDetonantes(contentTypeModel: String, objectId: String): Response<PaginatedResponse<DetonanteDto>> {
    return ApiClient.api.getDetonantes(contentTypeModel, objectId)
}
