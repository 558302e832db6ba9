/*
 * Suspend wrapper that returns the paginated recurrences for one object, identified by its content
 * type model and object id.
 */
package art.abior.android.ui.shared

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.PaginatedResponse
import art.abior.android.data.model.RecurrenciaDto
import retrofit2.Response

internal suspend fun getRecurrencias(contentTypeModel: String, objectId: String): Response<PaginatedResponse<RecurrenciaDto>> =
    ApiClient.api.getRecurrencias(contentTypeModel, objectId)
