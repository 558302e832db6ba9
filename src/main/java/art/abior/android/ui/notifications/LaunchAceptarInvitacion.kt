/*
 * Starts the accept-and-remove flow as a new coroutine in the caller's scope, so code that does
 * not suspend can start it, and the call returns at once.
 */
package art.abior.android.ui.notifications

import androidx.compose.runtime.MutableState
import art.abior.android.data.model.InvitacionDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun launchAceptarInvitacion(scope: CoroutineScope, inv: InvitacionDto, invitaciones: MutableState<List<InvitacionDto>>) {
    scope.launch { aceptarInvitacionAndRemove(inv, invitaciones) }
}
