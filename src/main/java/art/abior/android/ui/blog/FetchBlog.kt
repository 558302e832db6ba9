/*
 * Fetches one blog by id and returns the response unchecked.
 */
package art.abior.android.ui.blog

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.BlogDto
import retrofit2.Response

internal suspend fun fetchBlog(blogId: String): Response<BlogDto> =
    ApiClient.api.getBlog(blogId)
