package art.abior.android.ui.tasks

import androidx.compose.runtime.MutableState
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.CriterioAceptacionDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Flips c on the server, then replaces entry i in criterios with a copy; i must index c in the
 * list.
 */
internal suspend fun toggleCriterio(
    c: CriterioAceptacionDto,
    criterios: MutableState<List<CriterioAceptacionDto>>,
    i: Int
) {
    // Any failure, network or index, is swallowed, leaving the list unchanged.
    try {
        val api = ApiClient.api
        if (c.cumplido) {
            // Unmark
            withContext(Dispatchers.IO) { unmarkCriterio(api, c) }
            // A new list is assigned so the state sees a changed value and recomposes.
            val updated = criterios.value.toMutableList()
            updated[i] = c.copy(cumplido = false)
            criterios.value = updated
        } else {
            // Mark as completed
            withContext(Dispatchers.IO) { fulfillCriterio(api, c) }
            val updated = criterios.value.toMutableList()
            updated[i] = c.copy(cumplido = true)
            criterios.value = updated
        }
    } catch (_: Exception) { }
}
