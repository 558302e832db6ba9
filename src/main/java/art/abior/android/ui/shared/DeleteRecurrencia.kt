/*
 * Suspend wrapper that deletes a recurrence on the server, passing only the DTO's id to the API.
 */
package art.abior.android.ui.shared

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.RecurrenciaDto
import retrofit2.Response

internal suspend fun deleteRecurrencia(rec: RecurrenciaDto): Response<kotlin.Unit> {
    return ApiClient.api.deleteRecurrencia(rec.id)
}
