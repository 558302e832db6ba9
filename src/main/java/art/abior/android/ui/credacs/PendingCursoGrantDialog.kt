/*
 * Shows a pending course grant in a dialog and lets the user reject it, approve it or close it.
 * Rejecting sends only the grant id. Approving needs an unlocked CredacSession with a private key.
 * It fetches the credac cipher and the requester's public key, unwraps the DEK with the user's own
 * key, re-wraps it for the requester and posts the result. The shared `loading` and `error` state
 * drives which buttons are enabled and what message is shown. `onResolved` runs only after a
 * successful reject or approve.
 */
package art.abior.android.ui.credacs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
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
import art.abior.android.crypto.CredacEnvelope
import art.abior.android.crypto.RsaKeypair
import art.abior.android.data.CredacSession
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.PendingCursoGrantApproveBody
import art.abior.android.data.model.PendingCursoGrantDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * `onDismiss` closes the dialog without acting on the grant. `onResolved` is called after the
 * server accepts a reject or approve; the caller is expected to remove or refresh the grant.
 */
@Composable
fun PendingCursoGrantDialog(
    grant: PendingCursoGrantDto,
    onDismiss: () -> Unit,
    onResolved: () -> Unit,
) {
    // This scope is tied to the composition, so both network coroutines run within the dialog's
    // lifetime rather than in a global scope.
    val scope = rememberCoroutineScope()
    // This flag is shared by both actions. While it is true, all three buttons are disabled and
    // Aprobar shows a spinner. Every exit path in both coroutines resets it.
    var loading by remember { mutableStateOf(false) }
    // A null value hides the message. It is cleared at the start of each action and set by the
    // lock checks, by non-success codes or by exceptions.
    var error by remember { mutableStateOf<String?>(null) }

    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = MaterialTheme.shapes.large) {
            Column(
                modifier = Modifier
                    .padding(20.dp)
                    .widthIn(max = 480.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Text(
                    "Solicitud por aprobar curso",
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                )
                HorizontalDivider()

                Column(
                    modifier = Modifier
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Blank parts are dropped before joining. For example, first "Ana" with a
                    // blank last name gives "Ana", and two nulls give "".
                    val requesterName = listOfNotNull(
                        grant.requesterUserFirstName?.takeIf { it.isNotBlank() },
                        grant.requesterUserLastName?.takeIf { it.isNotBlank() },
                    ).joinToString(" ")
                    // When no name part survives, the label falls back to the email, then to the
                    // first 8 characters of the requester id.
                    val requesterLabel = requesterName.ifBlank {
                        grant.requesterUserEmail ?: grant.requester.take(8)
                    }
                    Text(
                        "$requesterLabel aprobo el curso",
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // Uses the same fallback pattern as the requester label: the readable name if
                    // present, else the id truncated to 8 characters.
                    Text(
                        "\"${grant.cursoName ?: grant.curso.take(8)}\"",
                        fontWeight = FontWeight.SemiBold,
                    )
                    Spacer(Modifier.height(4.dp))
                    Text(
                        "y necesita acceso al Credac",
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Text(
                        "\"${grant.credacAlias ?: grant.credac.take(8)}\"",
                        fontWeight = FontWeight.SemiBold,
                    )

                    // The banner uses the same message and condition as the guard in Aprobar's
                    // onClick, so the user sees why approval is unavailable.
                    if (!CredacSession.isUnlocked()) {
                        Spacer(Modifier.height(8.dp))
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

                    // The error is placed inside the scrolling column, so a long exception message
                    // scrolls with the details instead of pushing the buttons off the dialog.
                    error?.let {
                        Spacer(Modifier.height(4.dp))
                        Text(
                            it,
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
                HorizontalDivider()
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top,
                ) {
                    // Rejecting needs no unlocked session or keys, so it stays available whenever
                    // nothing is loading.
                    TextButton(
                        onClick = {
                            loading = true
                            error = null
                            scope.launch {
                                try {
                                    // The network call runs on the IO dispatcher. The code after
                                    // `withContext` resumes on the scope's dispatcher, where the
                                    // Compose state is updated.
                                    val resp = withContext(Dispatchers.IO) {
                                        ApiClient.api.rejectPendingCursoGrant(grant.id)
                                    }
                                    loading = false
                                    // A non-success response keeps the dialog open with its code,
                                    // for example "Error 409.".
                                    if (resp.isSuccessful) onResolved()
                                    else error = "Error ${resp.code()}."
                                } catch (e: Exception) {
                                    loading = false
                                    // If the exception has no message, the class simple name is
                                    // shown instead, for example "Error: SocketTimeoutException".
                                    error = "Error: ${e.message ?: e.javaClass.simpleName}"
                                }
                            }
                        },
                        enabled = !loading,
                    ) { Text("Rechazar") }

                    Spacer(Modifier.width(8.dp))

                    Button(
                        onClick = {
                            if (!CredacSession.isUnlocked()) {
                                error = "Tu sesion cifrada esta bloqueada. Desbloquea antes de aprobar."
                                return@Button
                            }
                            val privKey = CredacSession.getPrivateKey() ?: run {
                                error = "Sin private key en sesion."
                                return@Button
                            }
                            loading = true
                            error = null
                            scope.launch {
                                // This is declared outside the try so the finally block can still
                                // wipe the plaintext key when a later step throws after
                                // unwrapping.
                                var dek: ByteArray? = null
                                try {
                                    val api = ApiClient.api
                                    // Both requests finish before either is checked. If both fail,
                                    // the cipher error is the one reported.
                                    val cipherResp = withContext(Dispatchers.IO) {
                                        api.getCredacCipher(grant.credac)
                                    }
                                    val pubResp = withContext(Dispatchers.IO) {
                                        api.getGafetePubkey(grant.requester)
                                    }
                                    if (!cipherResp.isSuccessful) {
                                        error = "Error cipher ${cipherResp.code()}."
                                        loading = false
                                        return@launch
                                    }
                                    if (!pubResp.isSuccessful) {
                                        // A 404 is read as the requester having no key set up, and
                                        // gets its own message. Any other failure reports the
                                        // status code.
                                        error = if (pubResp.code() == 404)
                                            "El solicitante no tiene master packkey configurado."
                                        else "Error ${pubResp.code()} obteniendo pubkey."
                                        loading = false
                                        return@launch
                                    }
                                    // An empty success body makes `!!` throw. The catch below
                                    // turns that into an "Error: …" message with loading reset.
                                    val cipherDto = cipherResp.body()!!
                                    // A credac without an encrypted DEK cannot be shared, so the
                                    // flow stops before any crypto or approval call.
                                    val encryptedDekBase64 = cipherDto.encryptedDek ?: run {
                                        error = "Credac sin encrypted_dek."
                                        loading = false
                                        return@launch
                                    }
                                    val pubDto = pubResp.body()!!

                                    // Unwrap the DEK with our key and re-wrap it for the requester's public key
                                    val wrappedForT = withContext(Dispatchers.Default) {
                                        // Both the encrypted DEK and the requester's public key
                                        // arrive as Base64 and are decoded to bytes before RSA
                                        // use.
                                        val encBytes = RsaKeypair.fromBase64(encryptedDekBase64)
                                        dek = RsaKeypair.unwrapDek(encBytes, privKey)
                                        val targetPub = RsaKeypair.publicKeyFromBytes(
                                            RsaKeypair.fromBase64(pubDto.publicKey)
                                        )
                                        // The value of this block, the DEK wrapped for the
                                        // requester, becomes the body of the approve request.
                                        CredacEnvelope.wrapDekForOtherUser(dek!!, targetPub)
                                    }
                                    // Approval is only sent after the re-wrap has succeeded. No
                                    // partial approval is posted when unwrapping or key parsing
                                    // fails.
                                    val approveResp = withContext(Dispatchers.IO) {
                                        api.approvePendingCursoGrant(
                                            grant.id,
                                            PendingCursoGrantApproveBody(wrappedForT)
                                        )
                                    }
                                    loading = false
                                    // On success the caller is notified. Otherwise the dialog
                                    // stays open with the status code, so the user can retry.
                                    if (approveResp.isSuccessful) onResolved()
                                    else error = "Error ${approveResp.code()} al aprobar."
                                } catch (e: Exception) {
                                    // Any crypto or network exception lands here, including
                                    // failures of the `!!` on `dek` or on a response body.
                                    loading = false
                                    error = "Error: ${e.message ?: e.javaClass.simpleName}"
                                } finally {
                                    // Wipe the plaintext DEK from memory
                                    dek?.let { b -> java.util.Arrays.fill(b, 0) }
                                }
                            }
                        },
                        enabled = !loading && CredacSession.isUnlocked(),
                    ) {
                        // `loading` is shared, so the spinner also appears here while a reject is
                        // in progress.
                        if (loading) CircularProgressIndicator(
                            modifier = Modifier.size(16.dp), strokeWidth = 2.dp
                        )
                        else Text("Aprobar")
                    }

                    Spacer(Modifier.width(8.dp))

                    // Closing is blocked while loading, but `onDismissRequest` on the Dialog calls
                    // `onDismiss` without checking `loading`.
                    TextButton(
                        onClick = onDismiss,
                        enabled = !loading,
                    ) { Text("Cerrar") }
                }
            }
        }
    }
}
