/*
 * Returns the API response for the article with the given identifier, unchanged.
 */
package art.abior.android.ui.blog

import art.abior.android.data.api.ApiClient

private suspend fun FetchArticulo(articuloId: String) =
    ApiClient.api.getArticulo(articuloId)
