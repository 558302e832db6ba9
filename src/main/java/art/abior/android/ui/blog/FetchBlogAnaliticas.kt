/*
 * Fetches one blog's analytics by id, always passing the fixed "no-cache" cache argument.
 */
package art.abior.android.ui.blog

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.BlogAnaliticasDto
import retrofit2.Response

private suspend fun fetchBlogAnaliticas(blogId: String): Response<BlogAnaliticasDto> =
    ApiClient.api.getBlogAnaliticas(blogId, "no-cache")
