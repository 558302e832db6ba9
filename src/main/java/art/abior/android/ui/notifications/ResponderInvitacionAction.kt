package art.abior.android.ui.notifications

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import art.abior.android.data.model.InvitacionDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acción de responder a una invitación. Devuelve lambda que al ejecutarse
 * lanza launch {} y aplica la respuesta. NO toca snackbarHost.
 */
@Composable
internal fun rememberResponderInvitacionAction(
    invitaciones: MutableState<List<InvitacionDto>>,
): (InvitacionDto) -> Unit {
    // The scope is tied to this composition, so a response still in flight is cancelled once the
    // composable leaves the screen.
    val scope = rememberCoroutineScope()
    return { inv: InvitacionDto ->
        scope.launch {
            try {
                // The network call runs on the IO dispatcher; the list update below runs back on
                // the launching coroutine's context.
                val resp = withContext(Dispatchers.IO) { aceptarInvitacionRequest(inv) }
                if (resp.isSuccessful) {
                    // The invitation is removed only after a successful response; failures and
                    // exceptions leave the list unchanged.
                    writeInvitaciones(invitaciones, readInvitaciones(invitaciones).filter { it.id != inv.id })
                }
            } catch (_: Exception) { /* error silencioso; la pantalla sigue mostrando el item */ }
        }
    }
}

/** Current list held by [invitaciones]. */
internal fun readInvitaciones(invitaciones: MutableState<List<InvitacionDto>>): List<InvitacionDto> =
    invitaciones.value

/** Replaces the list held by [invitaciones]. */
internal fun writeInvitaciones(invitaciones: MutableState<List<InvitacionDto>>, value: List<InvitacionDto>) {
    invitaciones.value = value
}
