/*
 * Lists the credacs attached to one context object and drives the dialogs around them. CredacsTab
 * tracks which credac is selected, which is being shared and whether one is being created, plus a
 * refresh counter that reloads the list after a create. EscrowAgentRow sets up or toggles the
 * emprendimiento's escrow agent and passes the server's new DTO back up. CredacCreateDialog
 * encrypts the named fields locally, either with the user's public key (optionally for the escrow
 * agent too) or with a passkey of its own. It builds the request through credacRequest, posts it,
 * and then sends the escrow wrap when one was made.
 */
package art.abior.android.ui.credacs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.CredacCreateRequest
import art.abior.android.data.model.CredacDto
import art.abior.android.data.model.CredacEscrowAgentDto
import art.abior.android.data.model.CursoDto
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The Credacs sub-tab of a context ("emprendimiento", "entidad", "artefacto", "arver" or
 * "estacion", as [loadCredacsByContext] names them): its credacs through [credacsSubTabContent],
 * each opening [CredacDetailDialog] and from there [CredacShareDialog]; "+" opens
 * [CredacCreateDialog]. An emprendimiento also shows its escrow agent.
 */
@Composable
fun CredacsTab(context: String, objectId: String, modifier: Modifier = Modifier) {
    val scope = rememberCoroutineScope()
    // onCreated increments this counter. Because it is a LaunchedEffect key, the list reloads
    // while context and objectId stay the same.
    var refresh by remember { mutableIntStateOf(0) }
    var credacs by remember { mutableStateOf<List<CredacDto>>(emptyList()) }
    var escrowAgent by remember { mutableStateOf<CredacEscrowAgentDto?>(null) }
    var selected by remember { mutableStateOf<CredacDto?>(null) }
    // Holds the credac together with the user's gafete id. It is set only after myGafeteId
    // returns.
    var sharing by remember { mutableStateOf<Pair<CredacDto, String>?>(null) }
    var creating by remember { mutableStateOf(false) }

    // A load failure becomes an empty list or a null agent, so the tab shows nothing rather than
    // an error.
    LaunchedEffect(context, objectId, refresh) {
        credacs = runCatching { loadCredacsByContext(context, objectId) }.getOrDefault(emptyList())
        // Only emprendimientos have an escrow agent, so other contexts skip this request.
        if (context == "emprendimiento") {
            escrowAgent = runCatching { withContext(Dispatchers.IO) { fetchEscrowAgent(objectId) }.body() }.getOrNull()
        }
    }

    LazyColumn(modifier.fillMaxWidth()) {
        item {
            Row(Modifier.fillMaxWidth().padding(start = 20.dp, end = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("Credacs", Modifier.weight(1f), color = Abior.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                IconButton(onClick = { creating = true }) { Icon(Icons.Filled.Add, "Nuevo credac", tint = Abior.accentPrimary) }
            }
        }
        if (context == "emprendimiento") {
            // The row writes the server's answer back here, which also changes the agent the
            // create dialog receives.
            item { EscrowAgentRow(objectId, escrowAgent) { escrowAgent = it } }
        }
        // Also shows the add entry, which opens the same create dialog as the header button.
        credacsSubTabContent(credacs, onCredacClick = { selected = it }, onAddClick = { creating = true })
    }

    // Share closes the detail first and then looks up the gafete in a coroutine. The share dialog
    // appears only once that lookup returns, with "" when no gafete was found.
    selected?.let { credac ->
        CredacDetailDialog(
            credac = credac,
            onDismiss = { selected = null },
            onShare = {
                selected = null
                scope.launch { sharing = credac to myGafeteId(credac) }
            },
        )
    }
    sharing?.let { (credac, gafeteId) -> CredacShareDialog(credac, gafeteId, onDismiss = { sharing = null }) }
    if (creating) {
        // Only an active agent is passed to the form. An inactive or missing one hides the escrow
        // option.
        CredacCreateDialog(
            context = context,
            objectId = objectId,
            escrowAgent = escrowAgent?.takeIf { it.activo },
            onDismiss = { creating = false },
            onCreated = { creating = false; refresh++ },
        )
    }
}

/** The signed-in user's gafete in the credac's emprendimiento, or "" when there is none. */
private suspend fun myGafeteId(credac: CredacDto): String = withContext(Dispatchers.IO) {
    // Any exception, a missing profile or no member whose user matches gives "" instead of
    // failing.
    runCatching {
        val me = ApiClient.api.getProfile().body()?.id
        membersJob(ApiClient.api, credac).body()?.results?.firstOrNull { it.user == me }?.id
    }.getOrNull().orEmpty()
}

/**
 * The emprendimiento's escrow agent: set it up when there is none, or turn it on and off. Credacs
 * created while it is active may wrap their DEK for it too.
 */
@Composable
private fun EscrowAgentRow(emprendimientoId: String, agent: CredacEscrowAgentDto?, onChange: (CredacEscrowAgentDto) -> Unit) {
    val scope = rememberCoroutineScope()
    var error by remember { mutableStateOf<String?>(null) }
    // send runs one agent request on IO. A success with a body clears the error and hands the new
    // agent to onChange. Anything else only sets the error text; for example, a 409 shows "Error
    // 409.".
    fun send(call: suspend () -> retrofit2.Response<CredacEscrowAgentDto>) {
        scope.launch {
            try {
                val resp = withContext(Dispatchers.IO) { call() }
                val body = resp.body()
                if (resp.isSuccessful && body != null) { error = null; onChange(body) } else error = "Error ${resp.code()}."
            } catch (e: Exception) {
                error = "Error: ${e.message ?: e.javaClass.simpleName}"
            }
        }
    }
    Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 4.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text("Agente de custodia (escrow)", color = Abior.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                Text(
                    when {
                        // The status label follows the last agent received: none, active or
                        // inactive.
                        agent == null -> "Sin agente de custodia."
                        agent.activo -> "Activo"
                        else -> "Inactivo"
                    },
                    color = Abior.textMuted, fontSize = 12.sp,
                )
            }
            if (agent == null) {
                // With no agent yet there is nothing to toggle, so only setup is offered.
                TextButton(onClick = { send { sendEscrowAgentSetup(emprendimientoId, true) } }) { Text("Configurar agente") }
            } else {
                // The switch does not flip by itself. It shows agent.activo, which changes only
                // when the server's answer comes back through onChange.
                Switch(checked = agent.activo, onCheckedChange = { value -> send { sendEscrowAgentActivation(agent, value) } })
            }
        }
        error?.let { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 12.sp) }
    }
}

/**
 * Form of a new credac in a context: alias, reminder and named fields, encrypted here before they
 * are sent. "Personal" wraps the DEK with the user's public key (and, with the escrow agent given
 * and chosen, for the agent as well); "Aislado" encrypts with a passkey of its own; in an
 * emprendimiento, courses chosen make it "compartido_curso", so their students may ask for it.
 */
@Composable
fun CredacCreateDialog(
    context: String,
    objectId: String,
    escrowAgent: CredacEscrowAgentDto?,
    onDismiss: () -> Unit,
    onCreated: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    var alias by remember { mutableStateOf("") }
    var recordatorio by remember { mutableStateOf("") }
    // Starts with one empty name and value pair. Each pair holds a field name and its plaintext
    // value.
    var campos by remember { mutableStateOf(listOf("" to "")) }
    var aislado by remember { mutableStateOf(false) }
    // Kept as a state holder rather than a delegated var, because encryptAislado receives the
    // holder itself.
    val passkeyAislado = remember { mutableStateOf("") }
    var escrow by remember { mutableStateOf(false) }
    var cursos by remember { mutableStateOf<List<CursoDto>>(emptyList()) }
    var cursosElegidos by remember { mutableStateOf<Set<String>>(emptySet()) }
    var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    // Courses are loaded only for an emprendimiento. A failure leaves the list empty, which hides
    // the course section.
    LaunchedEffect(context, objectId) {
        if (context == "emprendimiento") {
            cursos = runCatching { withContext(Dispatchers.IO) { fetchCursos(objectId) }.body()?.results }.getOrNull().orEmpty()
        }
    }

    fun submit() {
        loading = true
        error = null
        scope.launch {
            try {
                // Pairs with a blank name are dropped, and toMap keeps the last value for a
                // repeated name. For example, [(user,a),(pin,1),(user,b)] becomes {user=b, pin=1}.
                val plaintexts = campos.filter { it.first.isNotBlank() }.toMap()
                // Set only when the escrow branch runs. It is sent separately once the credac
                // exists.
                var escrowDek: String? = null
                // An isolated credac has no creator DEK. The envelope's KDF salt, iteration count
                // and algorithm go with the request instead.
                val request = if (aislado) {
                    val env = withContext(Dispatchers.Default) { encryptAislado(plaintexts, passkeyAislado) }
                    credacRequest(context, objectId, alias, recordatorio, "personal_aislado", env.ciphertexts, null)
                        .copy(kdfSalt = env.saltBase64, kdfIterations = env.iterations, kdfAlgorithm = env.algorithm)
                } else {
                    // Without the user's public key nothing is sent. The return skips onCreated,
                    // and finally still clears loading.
                    val pub = pubKey() ?: run {
                        error = "Configura tu master packkey antes de crear Credacs cifrados."
                        return@launch
                    }
                    // Choosing any course changes the access type; with no courses chosen it stays
                    // personal.
                    val tipo = if (cursosElegidos.isEmpty()) "personal" else "compartido_curso"
                    val (ciphertexts, dekCreador) = withContext(Dispatchers.Default) {
                        // The extra wrap happens only when the box is checked and an agent was
                        // passed in. Its DEK is read under the key "escrow".
                        if (escrow && escrowAgent != null) {
                            val enc = encryptWithExtraWraps(plaintexts, pub, agentPublicKey(escrowAgent))
                            escrowDek = enc.extraWrappedDeksBase64["escrow"]
                            enc.ciphertexts to enc.encryptedDekBase64
                        } else {
                            val enc = encryptCredacEnvelope(plaintexts, pub)
                            enc.ciphertexts to enc.encryptedDekBase64
                        }
                    }
                    // Only this non-isolated branch attaches the chosen courses to the request.
                    credacRequest(context, objectId, alias, recordatorio, tipo, ciphertexts, dekCreador)
                        .copy(cursosQueOtorganAcceso = cursosElegidos.toList())
                }
                // A failed status or an empty body stops here, showing the HTTP code.
                val resp = withContext(Dispatchers.IO) { submitCredacRequest(request) }
                val created = resp.body()
                if (!resp.isSuccessful || created == null) {
                    error = "Error ${resp.code()} al crear el Credac."
                    return@launch
                }
                // The escrow wrap is sent after the credac exists, because optInResp takes the
                // created credac. onCreated then closes the form and triggers the reload.
                escrowDek?.let { dek -> withContext(Dispatchers.IO) { optInResp(created, dek) } }
                onCreated()
            } catch (e: Exception) {
                error = "Error: ${e.message ?: e.javaClass.simpleName}"
            } finally {
                // Resets loading on every path, including the early returns and the catch.
                loading = false
            }
        }
    }

    AlertDialog(
        onDismissRequest = { if (!loading) onDismiss() },
        title = { Text("Nuevo credac", fontWeight = FontWeight.Bold) },
        text = {
            Column(Modifier.heightIn(max = 480.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                OutlinedTextField(alias, { alias = it }, label = { Text("Alias") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                OutlinedTextField(recordatorio, { recordatorio = it }, label = { Text("Recordatorio") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                // Each edit copies the list and replaces only pair i, keeping the other half of
                // that pair. The new list is a new state value, so the form recomposes.
                campos.forEachIndexed { i, (campo, valor) ->
                    OutlinedTextField(campo, { v -> campos = campos.toMutableList().also { it[i] = v to valor } },
                        label = { Text("Campo ${i + 1}") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                    OutlinedTextField(valor, { v -> campos = campos.toMutableList().also { it[i] = campo to v } },
                        label = { Text("Valor ${i + 1}") }, singleLine = true, modifier = Modifier.fillMaxWidth(),
                        visualTransformation = PasswordVisualTransformation())
                }
                // Appending an empty pair adds one more name field and one more value field.
                TextButton(onClick = { campos = campos + ("" to "") }) { Text("Agregar campo") }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The chips are exclusive. Switching modes keeps the passkey and chosen
                    // courses in state, but submit uses only the current mode's inputs.
                    FilterChip(selected = !aislado, onClick = { aislado = false }, label = { Text("Personal") })
                    FilterChip(selected = aislado, onClick = { aislado = true }, label = { Text("Aislado") })
                }
                if (aislado) {
                    OutlinedTextField(passkeyAislado.value, { passkeyAislado.value = it }, label = { Text("Passkey del credac") },
                        singleLine = true, modifier = Modifier.fillMaxWidth(), visualTransformation = PasswordVisualTransformation())
                } else {
                    if (escrowAgent != null) {
                        // The whole row is toggleable and the checkbox has no handler of its own,
                        // so a tap anywhere on the row flips it exactly once.
                        Row(Modifier.toggleable(escrow) { escrow = it }, verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(checked = escrow, onCheckedChange = null)
                            Text("Custodia del agente escrow", style = MaterialTheme.typography.bodySmall)
                        }
                    }
                    if (cursos.isNotEmpty()) Text("Cursos que otorgan acceso", style = MaterialTheme.typography.labelMedium)
                    // A tap adds or removes the course id. Because the ids are kept in a set, the
                    // same id can never appear twice.
                    cursos.forEach { curso ->
                        Row(
                            Modifier.toggleable(curso.id in cursosElegidos) { cursosElegidos = if (it) cursosElegidos + curso.id else cursosElegidos - curso.id },
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Checkbox(checked = curso.id in cursosElegidos, onCheckedChange = null)
                            Text(curso.name, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
                // Shows the last failure from submit, which clears it at the start of each
                // attempt.
                error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
            }
        },
        confirmButton = {
            TextButton(
                onClick = { submit() },
                enabled = !loading && alias.isNotBlank() && campos.any { it.first.isNotBlank() } &&
                    (!aislado || passkeyAislado.value.isNotEmpty()),
            ) { Text("Guardar") }
        },
        dismissButton = { TextButton(onClick = onDismiss, enabled = !loading) { Text("Cancelar") } },
    )
}

/** The create request of a credac in [context], its link to the context set as the API takes it. */
private fun credacRequest(
    context: String, objectId: String, alias: String, recordatorio: String, tipoAcceso: String,
    ciphertexts: Map<String, String>, encryptedDekCreador: String?,
) = CredacCreateRequest(
    alias = alias, recordatorio = recordatorio, tipoAcceso = tipoAcceso, ciphertexts = ciphertexts,
    encryptedDekCreador = encryptedDekCreador,
    emprendimiento = objectId.takeIf { context == "emprendimiento" },
    entidad = objectId.takeIf { context == "entidad" },
    estacion = listOfNotNull(objectId.takeIf { context == "estacion" }),
    artefacto = listOfNotNull(objectId.takeIf { context == "artefacto" }),
    arver = listOfNotNull(objectId.takeIf { context == "arver" }),
)
