/*
 * Returns the raw Retrofit Response<Unit> from ApiClient.api.deleteAportacion for the given id.
 */
package art.abior.android.ui.inversiones

import art.abior.android.data.api.ApiClient

import retrofit2.Response

internal suspend fun deleteAportacionResponse(id: String): Response<Unit> {
    return ApiClient.api.deleteAportacion(id)
}
