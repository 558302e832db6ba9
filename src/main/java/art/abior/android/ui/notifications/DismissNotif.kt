/*
 * Deletes one notification on the server off the main thread. Only when that call throws does it
 * replace the shared list with a fresh copy from the server.
 */
package art.abior.android.ui.notifications

import androidx.compose.runtime.MutableState

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.NotificacionDto

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun dismissNotif(
    n: NotificacionDto,
    notificaciones: MutableState<List<NotificacionDto>>
) {
    try {
        withContext(Dispatchers.IO) { ApiClient.api.deleteNotificacion(n.id) }
    } catch (_: Exception) {
        // Deletion failed: reload the list from the server
        try {
            val resp = withContext(Dispatchers.IO) { ApiClient.api.getNotificaciones() }
            // A non-success reply leaves the list untouched, while a success with no results
            // empties it. Any error during the reload is ignored.
            if (resp.isSuccessful) notificaciones.value = resp.body()?.results ?: emptyList()
        } catch (_: Exception) {}
    }
}
