/*
 * Fetches the model's related instances on the IO dispatcher and publishes them into the caller's
 * Compose state as id and alias pairs, then clears the loading flag.
 */
package art.abior.android.ui.shared

import androidx.compose.runtime.MutableState
import art.abior.android.data.api.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Fetches the instance list for the target model and stores it as `List<Pair<id, alias>>`. */
suspend fun loadInstances(
    model: RelatableModelDef,
    instances: MutableState<List<Pair<String, String>>>,
    loadingInstances: MutableState<Boolean>,
) {
    try {
        val api = ApiClient.api
        val body = withContext(Dispatchers.IO) {
            fetchRelatedResponse(model, api)
        }?.body()
        // Results without a String id are dropped and a missing alias becomes "", while a null
        // response or body gives an empty list.
        instances.value = body?.results?.mapNotNull { m ->
            val id = m["id"] as? String ?: return@mapNotNull null
            id to (m["alias"] as? String ?: "")
        } ?: emptyList()
    } catch (e: Exception) { instances.value = emptyList() }
    // Sits outside the try, so the loading flag clears after both success and a caught exception.
    loadingInstances.value = false
}
