package art.abior.android.ui.desar.errores

import art.abior.android.data.api.ApiClient

/**
 * GETs the given absolute errores URL; callers check success and read "results" themselves.
 */
internal suspend fun fetchResponse(url: String) = ApiClient.api.getByUrl(url)
