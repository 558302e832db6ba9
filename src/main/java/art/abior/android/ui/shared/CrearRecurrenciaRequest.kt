/*
 * Suspend wrapper that forwards a creation body unchanged to the shared API client.
 */
package art.abior.android.ui.shared

import art.abior.android.data.api.ApiClient
import retrofit2.Response

internal suspend fun crearRecurrencia(body: Map<String, Any>): Response<Map<String, Any?>> {
    return ApiClient.api.crearRecurrencia(body)
}
