/*
 * Fetches favourites as a paginated Retrofit response; HTTP errors arrive in that response rather
 * than as exceptions.
 */
package art.abior.android.ui.main

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.FavoritoDto
import art.abior.android.data.model.PaginatedResponse

import retrofit2.Response

internal suspend fun fetchFavoritos(): Response<PaginatedResponse<FavoritoDto>> {
    return ApiClient.api.getFavoritos()
}
