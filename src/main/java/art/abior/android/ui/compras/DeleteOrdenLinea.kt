package art.abior.android.ui.compras

import androidx.compose.runtime.MutableState
import art.abior.android.data.model.OrdenLineaDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun deleteOrdenLinea(linea: OrdenLineaDto, refreshKey: MutableState<Int>) {
    try {
        // The response is not checked, so an HTTP error still counts as success and triggers a
        // refresh.
        withContext(Dispatchers.IO) { deleteOrdenLineaRequest(linea) }
        refreshKey.value++
    } catch (e: Exception) {
        // Failures are ignored silently; the list is simply not refreshed.
    }
}
