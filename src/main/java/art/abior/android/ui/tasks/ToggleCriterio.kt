/*
 * Flips a criterio's cumplido flag on the server, then mirrors the change in a Compose state list.
 * The network call runs on Dispatchers.IO, and only after it returns is the list copied, the one
 * entry replaced and the state reassigned. Any exception, whether from the call or from an
 * out-of-range index, is swallowed and leaves the list unchanged.
 */
package art.abior.android.ui.tasks

import androidx.compose.runtime.MutableState
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.CriterioAceptacionDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The index i must be c's position in criterios.value, or a different entry gets overwritten.
 */
internal suspend fun toggleCriterio(
    c: CriterioAceptacionDto,
    criterios: MutableState<List<CriterioAceptacionDto>>,
    i: Int
) {
    try {
        val api = ApiClient.api
        if (c.cumplido) {
            // Unmark
            withContext(Dispatchers.IO) { unmarkCriterio(api, c) }
            // Reassigning a fresh copy instead of mutating in place is what makes the MutableState
            // notify its readers.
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

/** Marca o desmarca un criterio individual y actualiza la lista en memoria */
private suspend fun toggleCriterio(
    criterios: MutableState<List<CriterioAceptacionDto>>,
    index: Int,
    c: CriterioAceptacionDto
) {
    try {
        val api = ApiClient.api
        if (c.cumplido) {
            withContext(Dispatchers.IO) { api.desmarcarCriterio(c.id) }
            criterios.value = criterios.value.toMutableList().also {
                it[index] = c.copy(cumplido = false)
            }
        } else {
            withContext(Dispatchers.IO) { api.cumplirCriterio(c.id) }
            criterios.value = criterios.value.toMutableList().also {
                it[index] = c.copy(cumplido = true)
            }
        }
    } catch (_: Exception) { /* ignore */ }
}
