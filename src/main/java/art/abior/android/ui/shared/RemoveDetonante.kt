/*
 * Deletes a detonante on the server by its id and returns the raw Retrofit response.
 */
package art.abior.android.ui.shared

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.DetonanteDto

import retrofit2.Response

suspend fun removeDetonante(dto: DetonanteDto): Response<Unit> =
    ApiClient.api.deleteDetonante(dto.id)
