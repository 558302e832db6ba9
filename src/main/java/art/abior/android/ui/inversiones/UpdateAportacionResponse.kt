/*
 * Sends body to ApiClient.api.updateAportacion for aportacion id and returns the raw Retrofit
 * response.
 */
package art.abior.android.ui.inversiones

import art.abior.android.data.api.ApiClient

import retrofit2.Response

internal suspend fun updateAportacionResponse(id: String, body: Map<String, Any>): Response<Map<String, Any?>> {
    return ApiClient.api.updateAportacion(id, body)
}
