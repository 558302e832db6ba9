package art.abior.android.ui.shared

import art.abior.android.data.api.AbiorApi
import retrofit2.Response

/**
 * Body is typed Any so list or scalar JSON roots are not forced into a map.
 */
private suspend fun anyRespByUrl(
    api: AbiorApi,
    url: String
): Response<Any> = api.getAnyByUrl(url)
