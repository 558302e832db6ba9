/*
 * Sends the acceptance on the IO dispatcher and changes the shared Compose list only when the
 * response is successful.
 */
package art.abior.android.ui.notifications

import androidx.compose.runtime.MutableState
import art.abior.android.data.model.InvitacionDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun aceptarInvitacionAndRemove(inv: InvitacionDto, invitaciones: MutableState<List<InvitacionDto>>) {
    try {
        val resp = withContext(Dispatchers.IO) { aceptarInvitacionRequest(inv) }
        if (resp.isSuccessful) {
            // Assigning a new filtered list lets Compose see the change, and every entry with this
            // id is dropped.
            invitaciones.value = invitaciones.value.filter { it.id != inv.id }
        }
    } catch (_: Exception) {
        // silencioso
    }
}
