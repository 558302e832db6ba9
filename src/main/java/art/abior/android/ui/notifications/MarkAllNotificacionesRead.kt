/*
 * Marks all notifications read on the server, then shows the same change in the shared Compose
 * list.
 */
package art.abior.android.ui.notifications

import androidx.compose.runtime.MutableState
import art.abior.android.data.model.NotificacionDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun markAllNotificacionesRead(notificaciones: MutableState<List<NotificacionDto>>) {
    try {
        withContext(Dispatchers.IO) { markAllNotificacionesLeidasRequest() }
        // This line runs once the request returns, whatever its status, and copies each item with
        // leida set to true.
        notificaciones.value = notificaciones.value.map { it.copy(leida = true) }
    } catch (_: Exception) {
        // deja silencioso
    }
}
