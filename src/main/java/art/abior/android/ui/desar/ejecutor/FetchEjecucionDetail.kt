/*
 * Fetches one ejecucion's detail by absolute URL on the IO dispatcher, then, back on the caller's
 * context, writes the body into a Compose state the caller owns, so anything reading it
 * recomposes.
 */
package art.abior.android.ui.desar.ejecutor

import androidx.compose.runtime.MutableState
import art.abior.android.BuildConfig
import art.abior.android.data.api.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reloads one ejecucion into data; a failed response leaves the previous value.
 */
internal suspend fun fetchEjecucionDetail(ejecucionId: String, data: MutableState<Map<String, Any?>?>) {
    val resp = withContext(Dispatchers.IO) {
        ApiClient.api.getByUrl("${BuildConfig.API_BASE_URL}/api/desar/ejecuciones/$ejecucionId/")
    }
    if (resp.isSuccessful) data.value = resp.body()
}
