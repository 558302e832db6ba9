/*
 * Fetches favoritos in a single call and hands back the whole Retrofit response, so callers must
 * check success and the paginated body themselves.
 */
package art.abior.android.ui.shared

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.FavoritoDto
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

suspend fun fetchFavoritos(api: AbiorApi): Response<PaginatedResponse<FavoritoDto>> {
    return api.getFavoritos()
}
