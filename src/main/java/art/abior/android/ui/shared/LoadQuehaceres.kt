package art.abior.android.ui.shared

import androidx.compose.runtime.MutableState
import art.abior.android.data.api.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Carga la lista de quehaceres (id, alias) en una sola llamada.
 * No usa resolvedEmpId.
 */
internal suspend fun loadQuehaceres(
    quehaceresList: MutableState<List<Pair<String, String>>>,
    loadingQuehaceres: MutableState<Boolean>,
) {
    try {
        // The network call runs on the IO dispatcher so callers can invoke this from the main
        // thread.
        val resp = withContext(Dispatchers.IO) { fetchQuehaceres(ApiClient.api) }
        if (resp.isSuccessful) {
            // A successful response with a null body clears the list, while a failed status keeps
            // the previous list.
            quehaceresList.value = resp.body()?.results
                ?.map { it.id to it.alias } ?: emptyList()
        }
    } catch (_: Exception) {
        // errors are ignored; the list keeps its current value
    } finally {
        // Clearing the loading flag in finally stops the indicator even after an exception.
        loadingQuehaceres.value = false
    }
}
