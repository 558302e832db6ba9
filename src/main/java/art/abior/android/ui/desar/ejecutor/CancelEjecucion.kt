/*
 * Posts a cancel request for one ejecucion, then calls fetchEjecucionDetail to refresh data; any
 * exception's message goes into errorMsg, and busy is set back to false on every path.
 */
package art.abior.android.ui.desar.ejecutor

import androidx.compose.runtime.MutableState
import art.abior.android.BuildConfig
import art.abior.android.data.api.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun cancelEjecucion(
    ejecucionId: String, data: MutableState<Map<String, Any?>?>,
    errorMsg: MutableState<String?>, busy: MutableState<Boolean>
) {
    try {
        withContext(Dispatchers.IO) {
            ApiClient.api.postByUrl(
                "${BuildConfig.API_BASE_URL}/api/desar/ejecuciones/$ejecucionId/cancelar/", mapOf())
        }
        // Reached only when the POST call did not throw.
        fetchEjecucionDetail(ejecucionId, data)
    } catch (e: Exception) { errorMsg.value = e.message }
    finally { busy.value = false }
}
