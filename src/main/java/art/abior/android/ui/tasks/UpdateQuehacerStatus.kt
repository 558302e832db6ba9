/*
 * Updates a quehacer's status by sending a one-entry "status" map, returning the Retrofit
 * response.
 */
package art.abior.android.ui.tasks

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.QuehacerDto
import retrofit2.Response

internal suspend fun updateQuehacerStatus(quehacerId: String, newStatus: String): Response<QuehacerDto> =
    ApiClient.api.updateQuehacerStatus(quehacerId, mapOf("status" to newStatus))
