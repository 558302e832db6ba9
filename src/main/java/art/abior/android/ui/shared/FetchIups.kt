/*
 * Fetches IUPs by calling getIups with true and returns the whole Retrofit response for callers to
 * check.
 */
package art.abior.android.ui.shared

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.IupDto
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

suspend fun fetchIups(api: AbiorApi): Response<PaginatedResponse<IupDto>> {
    return api.getIups(true)
}
