/*
 * Posts a map-shaped request body through the shared API client's createDetonante call.
 */
package art.abior.android.ui.shared

import art.abior.android.data.api.ApiClient

import retrofit2.Response

suspend fun createDetonante(body: Map<String, Any?>): Response<Map<String, Any?>> {
    return ApiClient.api.createDetonante(body)
}
