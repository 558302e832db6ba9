/*
 * Requests one page of up to 100 articles for a blog, passing the caller's cache-control value
 * through unchanged.
 */
package art.abior.android.ui.blog

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.ArticuloDto
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

private suspend fun fetchArticulos(blogId: String, cache: String): Response<PaginatedResponse<ArticuloDto>> =
    ApiClient.api.getArticulos(blog = blogId, pageSize = 100, cacheControl = cache)
