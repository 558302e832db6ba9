/*
 * Builds a notification row whose click marks the item read. For access-request notifications, the
 * click also fetches the related object and places it in one of two shared approval states. The
 * click lambda is remembered per notification and scope, and it captures the read, grant-list and
 * access-request actions obtained just before it.
 */
package art.abior.android.ui.notifications

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import art.abior.android.data.model.CredacAccessRequestDto
import art.abior.android.data.model.NotificacionDto
import art.abior.android.data.model.PendingCursoGrantDto

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun RowScope.NotifSwipeContent(
    notif: NotificacionDto,
    scope: CoroutineScope,
    notificaciones: MutableState<List<NotificacionDto>>,
    approvingPendingCursoGrant: MutableState<PendingCursoGrantDto?>,
    approvingAccessRequest: MutableState<CredacAccessRequestDto?>,
) {
    val markRead = rememberMarcarLeidaAction(notificaciones)
    val fetchPendingCursoGrants = rememberListarCursoGrantsPendientes()
    val fetchAccessRequest = rememberObtenerSolicitudCredac()
    // Only notif and scope are keys, so a new item or scope rebuilds the lambda. Changing only the
    // actions or state holders keeps the old one.
    val onClick: () -> Unit = remember(notif, scope) {
        {
            // Marking read runs in its own coroutine and is not awaited, so the lookup below
            // starts without waiting for it.
            if (!notif.leida) scope.launch { markRead(notif) }
            if (notif.tipoEvento == "credac_access_request") {
                val objId = notif.objectId
                // A null or blank objectId leaves nothing to look up, so only the read mark
                // happens.
                if (!objId.isNullOrBlank()) {
                    // A missing content type becomes empty, which fails every pendingcurso test
                    // and falls through to the access-request branch.
                    val ct = notif.contentTypeStr ?: ""
                    scope.launch {
                        // Any exception in either branch is swallowed, so a failed fetch leaves
                        // both approval states as they were.
                        try {
                            when {
                                // Any content type containing pendingcurso, e.g.
                                // "app.pendingcursogrant", takes this branch, and every other type
                                // is treated as an access request.
                                ct.endsWith("pendingcursograntn") ||
                                ct.endsWith("pendingcursograntn".trimEnd('n')) ||
                                ct.endsWith("pendingcursograntnt") ||
                                ct.contains("pendingcurso") -> {
                                    val resp = withContext(Dispatchers.IO) { fetchPendingCursoGrants() }
                                    if (resp.isSuccessful) {
                                        // The first listed grant whose id equals objectId is set.
                                        // No match leaves the state unchanged.
                                        resp.body()?.results?.find { it.id == notif.objectId }?.let {
                                            approvingPendingCursoGrant.value = it
                                        }
                                    }
                                }
                                else -> {
                                    val resp = withContext(Dispatchers.IO) { fetchAccessRequest(notif) }
                                    if (resp.isSuccessful) {
                                        // A successful reply with an empty body sets this state to
                                        // null.
                                        approvingAccessRequest.value = resp.body()
                                    }
                                }
                            }
                        } catch (_: Exception) {}
                    }
                }
            }
        }
    }
    // The row receives the remembered lambda, so a tap runs the steps above.
    NotifRow(notif, onClick)
}
