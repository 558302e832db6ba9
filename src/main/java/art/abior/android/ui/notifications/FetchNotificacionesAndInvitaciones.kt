/*
 * Loads notifications and then pending invitations, one after the other, and returns both as a
 * pair so a caller can fill two lists from one call.
 */
package art.abior.android.ui.notifications

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.InvitacionDto
import art.abior.android.data.model.NotificacionDto

suspend fun fetchNotificacionesAndInvitaciones(): Pair<List<NotificacionDto>, List<InvitacionDto>> {
    val notiResp = ApiClient.api.getNotificaciones()
    val invResp = ApiClient.api.getInvitacionesPendientes()
    // A failed response or a missing body gives an empty list, but thrown exceptions are not
    // caught here and reach the caller.
    val notificaciones = if (notiResp.isSuccessful) notiResp.body()?.results ?: emptyList() else emptyList()
    val invitaciones = if (invResp.isSuccessful) invResp.body()?.results ?: emptyList() else emptyList()
    return notificaciones to invitaciones
}
