/*
 * Shows one access request to a credac and lets the owner approve or reject it. The main dialog
 * holds loading and error as MutableState objects, so the approve action running in the dialog's
 * coroutine scope can update them. approve takes the private key from CredacSession, fetches the
 * credac's cipher and the requester's public key, rewraps the DEK off the main thread and posts
 * the result, then zeroes the plaintext DEK. Rejecting opens a nested AlertDialog with state of
 * its own. Both paths call onSuccess once the server accepts.
 */
package art.abior.android.ui.credacs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import art.abior.android.data.CredacSession
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.CredacAccessRequestDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

/**
 * Dialog para aprobar o rechazar una solicitud de acceso a un credac. Aprobar re-wrappea el DEK
 * para el solicitante con la private key en sesion; el server nunca ve el DEK en claro.
 */
@Composable
fun CredacAccessRequestApproveDialog(
    request: CredacAccessRequestDto,
    onClose: () -> Unit,
    onSuccess: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // loading and error are passed around as state holders, not delegated vars, because code
    // outside this composable writes them.
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf("") }
    var showReject by remember { mutableStateOf(false) }

    Dialog(onDismissRequest = onClose) {
        Surface(shape = MaterialTheme.shapes.large) {
            Column(
                modifier = Modifier
                    .padding(20.dp)
                    .widthIn(max = 480.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Text(
                    "Solicitud de acceso",
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                )
                HorizontalDivider()
                // Blank first or last names are dropped. If both are blank, the label falls back
                // to the email and then to the first 8 characters of the requester id.
                val requesterName = listOfNotNull(
                    request.requesterUserFirstName?.takeIf { it.isNotBlank() },
                    request.requesterUserLastName?.takeIf { it.isNotBlank() },
                ).joinToString(" ")
                val requesterLabel = requesterName.ifBlank {
                    request.requesterUserEmail ?: request.requester.take(8)
                }
                Text("$requesterLabel pide acceso al Credac", style = MaterialTheme.typography.bodyMedium)
                // Same fallback for the credac: its alias, or else the first 8 characters of its
                // id.
                Text(
                    "\"${request.credacAlias ?: request.credac.take(8)}\"",
                    fontWeight = FontWeight.SemiBold,
                )
                if (!request.message.isNullOrBlank()) {
                    Text(
                        request.message,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // A locked session has no private key to rewrap with, so this warning goes with
                // the disabled Approve button below.
                if (!CredacSession.isUnlocked()) {
                    Surface(
                        color = MaterialTheme.colorScheme.errorContainer,
                        shape = RoundedCornerShape(8.dp),
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text(
                            "Tu sesion cifrada esta bloqueada. Desbloquea antes de aprobar.",
                            modifier = Modifier.padding(8.dp),
                            color = MaterialTheme.colorScheme.onErrorContainer,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
                if (error.value.isNotBlank()) {
                    Text(
                        error.value,
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                HorizontalDivider()
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Rejecting only opens the sub-dialog. The main dialog stays composed beneath
                    // it.
                    TextButton(onClick = { showReject = true }, enabled = !loading.value) { Text("Rechazar") }
                    Spacer(Modifier.width(8.dp))
                    // Approve is disabled both while a call runs and while the session is locked.
                    // approve still checks for the private key itself.
                    Button(
                        onClick = ApproveRequestAction(scope, error, loading, onSuccess, request),
                        enabled = !loading.value && CredacSession.isUnlocked(),
                    ) {
                        // The spinner takes the place of the label while loading, inside the same
                        // button.
                        if (loading.value) CircularProgressIndicator(
                            modifier = Modifier.size(16.dp), strokeWidth = 2.dp
                        )
                        else Text("Aprobar")
                    }
                    Spacer(Modifier.width(8.dp))
                    TextButton(onClick = onClose, enabled = !loading.value) { Text("Cerrar") }
                }
            }
        }
    }

    // The sub-dialog is composed beside the Dialog, not inside it. On success it hides itself
    // before calling onSuccess; dismissing only hides it.
    if (showReject) {
        RejectSubDialog(
            requestId = request.id,
            onDismiss = { showReject = false },
            onRejected = {
                showReject = false
                onSuccess()
            },
        )
    }
}

/** Motivo opcional y bloqueo de solicitudes futuras antes de rechazar. */
@Composable
private fun RejectSubDialog(
    requestId: String,
    onDismiss: () -> Unit,
    onRejected: () -> Unit,
) {
    // The reject form keeps its own loading and error, apart from the main dialog's, so a failed
    // reject shows its message here.
    val scope = rememberCoroutineScope()
    val messageState = remember { mutableStateOf("") }
    val blockFutureState = remember { mutableStateOf(false) }
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf("") }

    // Outside taps are ignored while a reject is in flight, so the result still lands in an open
    // dialog.
    AlertDialog(
        onDismissRequest = { if (!loading.value) onDismiss() },
        title = { Text("Rechazar solicitud", fontWeight = FontWeight.Bold) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = messageState.value,
                    onValueChange = { messageState.value = it },
                    label = { Text("Mensaje (opcional)") },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !loading.value,
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(
                        checked = blockFutureState.value,
                        onCheckedChange = { blockFutureState.value = it },
                        enabled = !loading.value,
                    )
                    Text("Bloquear futuras solicitudes", style = MaterialTheme.typography.bodySmall)
                }
                if (error.value.isNotBlank()) {
                    Text(error.value, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    loading.value = true
                    error.value = ""
                    scope.launch {
                        // loading is set and the old error cleared before the launch, so the
                        // button disables at once. The action gets both state holders and both
                        // callbacks to finish the work.
                        RejectAction(onRejected, requestId, messageState, blockFutureState, loading, error).run()
                    }
                },
                enabled = !loading.value,
            ) { Text("Rechazar") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !loading.value) { Text("Cancelar") }
        },
    )
}

/**
 * Plain accessors over the reject form's state holders. Each reads or writes value directly, with
 * no checks.
 */
internal fun rejectSubDialogMessage(messageState: MutableState<String>): String = messageState.value

internal fun MutableState<Boolean>.rejectSubDialogBlockFutureValue(): Boolean = value

internal fun MutableState<Boolean>.setRejectSubDialogLoading(value: Boolean) {
    this.value = value
}

internal fun MutableState<String>.setRejectSubDialogError(value: String) {
    this.value = value
}

/**
 * Aprueba [request]: baja el cipher del credac y la public key del solicitante, re-wrappea el DEK
 * con la private key en sesion y lo envia. El DEK en claro se borra al terminar.
 */
internal fun approve(
    scope: CoroutineScope,
    error: MutableState<String>,
    loading: MutableState<Boolean>,
    onResolved: () -> Unit,
    request: CredacAccessRequestDto,
) {
    // Without a private key the method stops before touching loading, so a locked session never
    // shows a spinner.
    val privKey = CredacSession.getPrivateKey() ?: run {
        error.value = "Tu sesion cifrada esta bloqueada. Desbloquea antes de aprobar."
        return
    }
    loading.value = true
    error.value = ""
    // The work runs in the caller's scope. Any exception thrown along the way becomes an error
    // message in the catch below.
    scope.launch {
        // The holder is created before try so finally can reach it. It is handed to
        // WrappedDekCall, and finally zeroes whatever byte array it holds by then; if none was
        // stored, element is null and nothing is cleared.
        val dek = Ref.ObjectRef<ByteArray>()
        try {
            val api = ApiClient.api
            // Both requests run on IO one after the other, and both finish before either result is
            // checked.
            val cipherResp = withContext(Dispatchers.IO) { CipherResponseCall(api, request).run() }
            val pubResp = withContext(Dispatchers.IO) { PubkeyResponseCall(api, request).run() }
            // A cipher failure is reported first with its HTTP code; for example, a 403 shows
            // "Error cipher 403.".
            if (!cipherResp.isSuccessful) {
                error.value = "Error cipher ${cipherResp.code()}."
                loading.value = false
                return@launch
            }
            if (!pubResp.isSuccessful) {
                // A 404 on the public key means the requester has no master packkey set up. Any
                // other code is shown as is.
                error.value = if (pubResp.code() == 404)
                    "El solicitante no tiene master packkey configurado."
                else "Error ${pubResp.code()} obteniendo pubkey."
                loading.value = false
                return@launch
            }
            // There is no shared reset after try, so each early return clears loading itself.
            val encDek = cipherResp.body()?.encryptedDek ?: run {
                error.value = "Credac sin encrypted_dek."
                loading.value = false
                return@launch
            }
            // If a successful response has no body, the assertion throws and the catch turns it
            // into an error message.
            val pubDto = pubResp.body()!!
            // The rewrap is CPU work, so it runs on Default rather than on IO or the main thread.
            val wrapped = withContext(Dispatchers.Default) {
                WrappedDekCall(encDek, privKey, dek, pubDto).run()
            }
            // Only a successful approval calls onResolved. Otherwise the dialog stays open and
            // shows the code.
            val resp = withContext(Dispatchers.IO) { ApproveResponseCall(api, request, wrapped).run() }
            loading.value = false
            if (resp.isSuccessful) onResolved()
            else error.value = "Error ${resp.code()} al aprobar."
        } catch (e: Exception) {
            loading.value = false
            error.value = "Error: ${e.message ?: e.javaClass.simpleName}"
        } finally {
            // Overwrites the plaintext DEK bytes whether the approval succeeded, failed or threw.
            dek.element?.fill(0)
        }
    }
}
