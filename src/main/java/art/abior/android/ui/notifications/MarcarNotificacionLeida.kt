/*
 * Marks one notification as read on the server, then rewrites the shared list through
 * readNotificaciones and writeNotificaciones; if anything throws, the catch swallows it and the
 * list stays unchanged.
 */
package art.abior.android.ui.notifications

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.NotificacionDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
internal fun rememberMarcarLeidaAction(
    notificaciones: MutableState<List<NotificacionDto>>,
): suspend (NotificacionDto) -> Unit = { notif ->
    try {
        // The network call runs on the IO dispatcher; the list write below happens back on the
        // caller's context.
        withContext(Dispatchers.IO) { ApiClient.api.markNotificacionLeida(notif.id) }
        writeNotificaciones(
            notificaciones,
            readNotificaciones(notificaciones).map {
                // Only the matching id changes: with ids 1, 2, 3 and notif.id 2, only item 2
                // becomes leida.
                if (it.id == notif.id) it.copy(leida = true) else it
            },
        )
    } catch (_: Exception) { /* error silencioso */ }
}

/** Current list held by [notificaciones]. */
internal fun readNotificaciones(notificaciones: MutableState<List<NotificacionDto>>): List<NotificacionDto> =
    notificaciones.value

/** Replaces the list held by [notificaciones]. */
internal fun writeNotificaciones(notificaciones: MutableState<List<NotificacionDto>>, value: List<NotificacionDto>) {
    notificaciones.value = value
}
