/*
 * Deletes a condicionante on the server, then drops it from the Compose list by matching id.
 */
package art.abior.android.ui.shared

import art.abior.android.data.model.CondicionanteDto
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun removeCondicionante(
    c: CondicionanteDto,
    condicionantes: MutableState<List<CondicionanteDto>>,
) {
    try {
        withContext(Dispatchers.IO) { deleteCondicionanteRequest(c) }
        // This runs whenever the delete returns, whatever its status; if the call throws, the list
        // stays as it was.
        condicionantes.value = condicionantes.value.filter { it.id != c.id }
    } catch (_: Exception) { }
}
