/*
 * Shows one credac in a dialog and puts its decrypted fields on screen, by one of two paths. A
 * regular credac is fetched and decrypted automatically with the session's private key. An aislado
 * credac waits for the user to type a passkey. Shared state lives in remembered MutableState
 * holders, which the top-level helpers write from coroutines: they fetch the cipher on
 * Dispatchers.IO, decrypt on Dispatchers.Default, then publish a field map. A 403 on the cipher
 * fetch switches the dialog to the access-request flow, and a session lock listener empties the
 * field map.
 */
package art.abior.android.ui.credacs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import art.abior.android.data.CredacSession
import art.abior.android.data.model.CredacRequestAccessBody
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.CredacAccessRequestDto
import art.abior.android.data.model.CredacCipherDto
import art.abior.android.data.model.CredacDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response
import javax.crypto.BadPaddingException

/**
 * Suspend wrapper used by both unlock paths, always called inside withContext(Dispatchers.IO) so
 * the network call stays off the caller's dispatcher.
 */
suspend fun fetchCredacCipher(credacId: String): Response<CredacCipherDto> =
    ApiClient.api.getCredacCipher(credacId)

/** Passkey aislado tal como esta tecleado. */
internal fun readPasskeyAislado(passkeyAislado: MutableState<String>): String = passkeyAislado.value

/**
 * A non-null value switches the no-access block to the pending state with its cancel button. Null
 * brings back the request form, unless a blocking rejection is set.
 */
internal fun setMyPendingRequest(
    myPendingRequest: MutableState<CredacAccessRequestDto?>,
    value: CredacAccessRequestDto?,
) {
    myPendingRequest.value = value
}

/**
 * Descifra un credac aislado con la passkey tecleada: pide el cipher, deriva la llave con su
 * kdf_salt / kdf_iterations y deja los campos en claro en [unlockedFields]. Los errores quedan en
 * [error]; loading se baja en todos los caminos.
 */
internal fun unlockAislado(
    scope: CoroutineScope,
    passkeyAislado: MutableState<String>,
    error: MutableState<String>,
    loading: MutableState<Boolean>,
    credac: CredacDto,
    unlockedFields: MutableState<Map<String, String>>,
) {
    // Set synchronously before launching, so the Descifrar button and passkey field disable at
    // once and a second tap cannot start a parallel unlock.
    loading.value = true
    error.value = ""
    scope.launch {
        try {
            val resp = withContext(Dispatchers.IO) { fetchCredacCipher(credac.id) }
            val cipherDto = resp.body()
            // A non-2xx status or an empty body stops here with the HTTP code in the message, for
            // example a 404 shows "Error cargando cipher (404).". The early return still runs the
            // finally block.
            if (!resp.isSuccessful || cipherDto == null) {
                error.value = "Error cargando cipher (${resp.code()})."
                return@launch
            }
            val saltB64 = cipherDto.kdfSalt
            val iter = cipherDto.kdfIterations
            // Both salt and iteration count are required for key derivation. Missing either one is
            // reported as a credac that is probably not aislado.
            if (saltB64 == null || iter == null) {
                error.value = "Este credac no tiene kdf_salt (¿no es aislado?)."
                return@launch
            }
            // The map is assigned only after decryption returns, so a failure leaves any
            // previously shown fields untouched.
            unlockedFields.value = withContext(Dispatchers.Default) {
                decryptIsolatedPlaintexts(cipherDto, saltB64, iter, passkeyAislado)
            }
        } catch (e: BadPaddingException) {
            error.value = "Passkey incorrecta."
        } catch (e: Exception) {
            error.value = "Error: ${e.message ?: e.javaClass.simpleName}"
        } finally {
            loading.value = false
        }
    }
}

/**
 * Recarga mis solicitudes de acceso a este credac: la pendiente, y la rechazada que bloquea
 * solicitudes futuras. Un fallo deja los valores anteriores.
 */
internal fun refreshMyAccessRequests(
    scope: CoroutineScope,
    credac: CredacDto,
    myPendingRequest: MutableState<CredacAccessRequestDto?>,
    myRejectedBlocked: MutableState<CredacAccessRequestDto?>,
) {
    scope.launch {
        try {
            val resp = withContext(Dispatchers.IO) { listMyAccessRequests(credac) }
            if (resp.isSuccessful) {
                // A null body or null results list becomes an empty list, which clears both
                // pending and blocked states.
                val mine = resp.body()?.results.orEmpty()
                // Only the first match of each kind is kept. One request can fill both slots, and
                // the UI then gives the blocked state priority.
                myPendingRequest.value = mine.firstOrNull { it.status == "pending" }
                myRejectedBlocked.value = mine.firstOrNull { it.blockFutureRequests }
            }
        } catch (_: Exception) {}
    }
}

/**
 * A credac's detail: its fields decrypted with the session's private key, or for an aislado credac
 * with the passkey typed here. Whoever gets no cipher (403) may ask the admin for access, see the
 * pending request and cancel it. The fields are hidden again when the session locks.
 */
@Composable
fun CredacDetailDialog(
    credac: CredacDto,
    onDismiss: () -> Unit,
    onShare: () -> Unit,
) {
    // Scope tied to the dialog's composition. Coroutines launched from buttons are cancelled when
    // the dialog leaves.
    val scope = rememberCoroutineScope()
    val aislado = credac.tipoAcceso == "personal_aislado"
    // Kept as MutableState objects rather than delegated vars because the helper functions receive
    // and write the holders themselves.
    val passkeyAislado = remember { mutableStateOf("") }
    val error = remember { mutableStateOf("") }
    val loading = remember { mutableStateOf(false) }
    val unlockedFields = remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    val myPendingRequest = remember { mutableStateOf<CredacAccessRequestDto?>(null) }
    val myRejectedBlocked = remember { mutableStateOf<CredacAccessRequestDto?>(null) }
    var noAccess by remember { mutableStateOf(false) }
    var requestMessage by remember { mutableStateOf("") }

    // Keyed on Unit, so the listener is registered once per dialog entry. Clearing the map after a
    // lock also brings back the passkey field for aislado credacs, since that field shows while
    // the map is empty.
    DisposableEffect(Unit) {
        val listener: () -> Unit = { unlockedFields.value = emptyMap() }
        CredacSession.addLockListener(listener)
        // Returned as the effect's result, so its dispose runs when the dialog leaves composition.
        LockListenerDisposable(listener)
    }
    // Re-runs if the credac id changes. Aislado credacs skip it because their unlock is started by
    // the button.
    LaunchedEffect(credac.id) {
        if (aislado) return@LaunchedEffect
        // With the session locked, no request is made and loading is never raised.
        val privKey = CredacSession.getPrivateKey() ?: run {
            error.value = "Tu sesion cifrada esta bloqueada. Desbloquea para ver este Credac."
            return@LaunchedEffect
        }
        loading.value = true
        try {
            val resp = withContext(Dispatchers.IO) { fetchCredacCipher(credac.id) }
            val cipherDto = resp.body()
            val encDek = cipherDto?.encryptedDek
            when {
                // Checked before isSuccessful so a forbidden fetch opens the access-request flow
                // instead of showing an error.
                resp.code() == 403 -> {
                    noAccess = true
                    refreshMyAccessRequests(scope, credac, myPendingRequest, myRejectedBlocked)
                }
                // A successful response whose cipher lacks an encrypted DEK is treated the same as
                // a failed load.
                !resp.isSuccessful || cipherDto == null || encDek == null -> error.value = "Error cargando cipher (${resp.code()})."
                else -> unlockedFields.value = withContext(Dispatchers.Default) {
                    decryptEnvelopePlaintexts(cipherDto, encDek, privKey)
                }
            }
        } catch (e: Exception) {
            error.value = "Error: ${e.message ?: e.javaClass.simpleName}"
        } finally {
            loading.value = false
        }
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(credac.alias, fontWeight = FontWeight.Bold) },
        text = {
            Column(
                Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // recordatorio is optional; null or whitespace-only hides the line.
                if (!credac.recordatorio.isNullOrBlank()) {
                    Text(credac.recordatorio, style = MaterialTheme.typography.bodySmall)
                }
                if (aislado && unlockedFields.value.isEmpty()) {
                    OutlinedTextField(
                        value = passkeyAislado.value,
                        onValueChange = { passkeyAislado.value = it; error.value = "" },
                        label = { Text("Passkey del credac") },
                        visualTransformation = PasswordVisualTransformation(),
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !loading.value,
                    )
                    // Enabled only while idle and with a non-empty passkey.
                    TextButton(
                        onClick = UnlockAisladoAction(scope, passkeyAislado, error, loading, credac, unlockedFields),
                        enabled = !loading.value && passkeyAislado.value.isNotEmpty(),
                    ) { Text("Descifrar") }
                }
                // Each decrypted entry is rendered as a label over its value, in the map's
                // iteration order.
                unlockedFields.value.forEach { (campo, valor) ->
                    Column {
                        Text(campo, style = MaterialTheme.typography.labelSmall)
                        Text(valor, fontWeight = FontWeight.SemiBold)
                    }
                }
                // Set only by a 403 from the cipher fetch.
                if (noAccess) {
                    val pending = myPendingRequest.value
                    when {
                        // The blocking rejection is checked first, so it hides the cancel option
                        // even when a pending request also exists.
                        myRejectedBlocked.value != null -> Text("Tu solicitud fue rechazada y no puedes volver a pedir acceso.")
                        pending != null -> {
                            Text("Tu solicitud de acceso esta pendiente.")
                            TextButton(onClick = {
                                scope.launch { cancelMyPendingRequest(pending.id, myPendingRequest, scope, credac, myRejectedBlocked) }
                            }) { Text("Cancelar solicitud") }
                        }
                        else -> {
                            Text("No tienes acceso a este Credac.")
                            OutlinedTextField(
                                value = requestMessage,
                                onValueChange = { requestMessage = it },
                                label = { Text("Mensaje (opcional)") },
                                modifier = Modifier.fillMaxWidth(),
                            )
                            TextButton(onClick = {
                                scope.launch {
                                    try {
                                        val resp = withContext(Dispatchers.IO) {
                                            // A blank message, such as "   ", is sent as null
                                            // rather than as whitespace.
                                            ApiClient.api.requestCredacAccess(credac.id, CredacRequestAccessBody(requestMessage.ifBlank { null }))
                                        }
                                        // On success the returned request becomes the pending one.
                                        // A null body leaves the form showing.
                                        if (resp.isSuccessful) setMyPendingRequest(myPendingRequest, resp.body())
                                        else error.value = "Error ${resp.code()} al solicitar acceso."
                                    } catch (e: Exception) {
                                        error.value = "Error: ${e.message ?: e.javaClass.simpleName}"
                                    }
                                }
                            }) { Text("Solicitar acceso") }
                        }
                    }
                }
                // One shared error line for every path: cipher load, unlock, and access request.
                if (error.value.isNotBlank()) {
                    Text(error.value, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("Cerrar") } },
        dismissButton = {
            if (!aislado && !noAccess) TextButton(onClick = onShare) { Text("Compartir") }
        },
    )
}
