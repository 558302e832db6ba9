/*
 * Shows a dialog where the user shares one credac with other members of the enterprise and removes
 * that access. On open, a LaunchedEffect fetches the credac cipher, its grants and the member list
 * one after another, then unwraps the DEK with the session private key and keeps it in Compose
 * state. Grant and revoke actions run in the remembered coroutine scope, mark the target gafete as
 * busy while the request runs, and reload the grant list when it succeeds. Agents go through
 * TTLPickerDialog before a grant is sent, and the raw DEK is zeroed when the dialog leaves
 * composition.
 */
package art.abior.android.ui.credacs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.School
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import art.abior.android.data.CredacSession
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.CredacDto
import art.abior.android.data.model.CredacGrantEntryDto
import art.abior.android.data.model.CredacGrantRequest
import art.abior.android.data.model.CredacGrantRequestWithTTL
import art.abior.android.data.model.GafeteDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Dialog para gestionar el otorgamiento / revocación de acceso a un
 * credac para el resto de los miembros del emprendimiento.
 *
 * Flujo de "otorgar":
 *   1. Al abrir, pedimos uno tras otro:
 *      - El cipher del credac (para obtener `encrypted_dek`).
 *      - La lista de grants existentes.
 *      - Los miembros del emprendimiento.
 *   2. Desencriptamos el DEK localmente usando nuestra `private_key` en
 *      memoria. Si la sesión NO está unlocked, avisamos al usuario para
 *      que desbloquee primero — sin la private_key no podemos wrappear el
 *      DEK para otros.
 *   3. Cuando el usuario pide otorgar a un miembro:
 *      - Pedimos la public key del miembro.
 *      - Wrappeamos el DEK para esa pub_key.
 *      - Enviamos el grant con el wrapped_dek.
 *   4. Revocar: se elimina el grant por gafete_id.
 *
 * A los agentes se les pide una duración (TTL) antes de otorgar.
 */
@Composable
fun CredacShareDialog(
    credac: CredacDto,
    currentUserGafeteId: String,
    onDismiss: () -> Unit,
) {
    // Tied to this composition, so grant, revoke and refresh coroutines launched from click
    // handlers are cancelled when the dialog leaves the screen.
    val scope = rememberCoroutineScope()

    // Stays true until the initial load ends on any path: success, error or exception. While it is
    // true the body shows only a spinner.
    var loading by remember { mutableStateOf(true) }
    // Does two jobs. If it is set while dek is still null, it replaces the whole body. Once dek is
    // set, it shows as a banner above the lists, so a failed grant or revoke does not hide them.
    var error by remember { mutableStateOf<String?>(null) }
    // The plain DEK, held only in memory. doGrant does nothing while it is null, so no grant can
    // be sent until the initial load has unwrapped it.
    var dek by remember { mutableStateOf<ByteArray?>(null) }
    var grants by remember { mutableStateOf<List<CredacGrantEntryDto>>(emptyList()) }
    var members by remember { mutableStateOf<List<GafeteDto>>(emptyList()) }
    // Gafete ids with a request in flight. Each change builds a new set rather than changing the
    // old one, so Compose sees the new value and recomposes the rows.
    var busyGafeteIds by remember { mutableStateOf<Set<String>>(emptySet()) }

    // Agente pendiente de otorgar: mientras no sea null se muestra el
    // TTL picker.
    var ttlTargetMember by remember { mutableStateOf<GafeteDto?>(null) }

    // Cleanup: borramos el DEK crudo de memoria cuando se cierra el dialog.
    DisposableEffect(Unit) {
        // Reads the current state value when the dialog leaves, so a DEK set after this effect
        // started is still wiped.
        onDispose {
            // Overwrites the bytes in place before dropping the reference, so the plain key does
            // not stay in the array after the dialog closes.
            dek?.fill(0)
            dek = null
        }
    }

    // Carga inicial.
    LaunchedEffect(credac.id) {
        // Checked before any network call. Without an unlocked session there is no key to unwrap
        // the DEK, so the dialog stops early with a message.
        if (!CredacSession.isUnlocked()) {
            error = "Tu sesion cifrada esta bloqueada. Desbloquea antes de compartir."
            loading = false
            return@LaunchedEffect
        }
        // The unlock check alone is not enough: a null key still ends the load with its own
        // message instead of failing later in unwrapped.
        val privKey = CredacSession.getPrivateKey() ?: run {
            error = "No hay private key en sesion."
            loading = false
            return@LaunchedEffect
        }
        // A thrown exception in any of the three fetches or in the unwrap ends up in the catch
        // below. There, loading is also cleared so the spinner never stays up.
        try {
            val api = ApiClient.api
            // The three requests run one after another on the IO dispatcher. All three finish
            // before any status is checked, so a failed cipher fetch still waits for the grants
            // and members calls.
            val cipherResp = withContext(Dispatchers.IO) {
                cipherJob(api, credac)
            }
            val grantsResp = withContext(Dispatchers.IO) {
                grantsJob(api, credac)
            }
            val membersResp = withContext(Dispatchers.IO) {
                membersJob(api, credac)
            }

            // Checked in fixed order: cipher, then grants, then members. Only the first failing
            // status code is shown. For example, if cipher returns 200 and grants returns 500, the
            // message reads "Error cargando grants (500)."
            if (!cipherResp.isSuccessful) {
                error = "Error cargando cipher (${cipherResp.code()})."
                loading = false
                return@LaunchedEffect
            }
            if (!grantsResp.isSuccessful) {
                error = "Error cargando grants (${grantsResp.code()})."
                loading = false
                return@LaunchedEffect
            }
            if (!membersResp.isSuccessful) {
                error = "Error cargando miembros (${membersResp.code()})."
                loading = false
                return@LaunchedEffect
            }

            // A null encryptedDek means there is nothing to unwrap. The load stops with a message,
            // and the dialog keeps showing only the error because dek stays null.
            val encryptedDek = cipherResp.body()!!.encryptedDek
                ?: run {
                    error = "Este credac no tiene encrypted_dek (¿es aislado?)."
                    loading = false
                    return@LaunchedEffect
                }
            // The unwrap runs on the Default dispatcher, off the main thread. Grants and members
            // are set only after it returns, so the lists never appear without a usable DEK.
            dek = withContext(Dispatchers.Default) {
                unwrapped(encryptedDek, privKey)
            }
            // A missing body counts as an empty list rather than an error. The same holds for a
            // members body without results.
            grants = grantsResp.body() ?: emptyList()
            members = membersResp.body()?.results ?: emptyList()
            loading = false
        } catch (e: Exception) {
            // Falls back to the exception class name when there is no message, so the banner is
            // never just "Error: null".
            error = "Error: ${e.message ?: e.javaClass.simpleName}"
            loading = false
        }
    }

    // Fire and forget. Only a successful response replaces grants, so a failed refresh leaves the
    // old list on screen and sets no error.
    fun refreshGrants() {
        scope.launch {
            try {
                val refreshed = withContext(Dispatchers.IO) {
                    fetchCredacGrants(credac)
                }
                if (refreshed.isSuccessful) {
                    grants = refreshed.body() ?: emptyList()
                }
            } catch (_: Exception) {
                // Se ignora; la lista queda como estaba.
            }
        }
    }

    /**
     * Otorgar `dek` al `targetGafete`. Si `expiresAtMinutes` no es null,
     * el grant expira automáticamente en N minutos.
     */
    fun doGrant(targetGafete: GafeteDto, expiresAtMinutes: Int? = null) {
        // Takes a local copy of the DEK. The coroutine below keeps working with these bytes even
        // if the state changes later.
        val currentDek = dek ?: return
        // Marked busy before launching. While busy, MemberAddRow shows a spinner instead of its
        // button, so the same member cannot be granted twice in parallel from that row.
        busyGafeteIds = busyGafeteIds + targetGafete.id
        scope.launch {
            try {
                val api = ApiClient.api
                // Paso A: public key del target.
                val pubResp = withContext(Dispatchers.IO) {
                    pubkeyResp(api, targetGafete)
                }
                // A failed public key lookup ends the grant here. The finally block below still
                // runs on this early return, so the busy mark is always cleared.
                if (!pubResp.isSuccessful) {
                    // A 404 is worded by member type: agents lack a credac_keypair, other users
                    // lack a master packkey. Any other code shows the raw status.
                    error = when (pubResp.code()) {
                        403 -> "No compartes emprendimiento con ese gafete."
                        404 -> {
                            if (targetGafete.agente != null) {
                                "El agente no tiene credac_keypair. " +
                                "El responsable debe activarlo desde el detalle del Agente."
                            } else {
                                "Ese usuario no ha configurado su master packkey."
                            }
                        }
                        else -> "Error ${pubResp.code()} obteniendo pubkey."
                    }
                    return@launch
                }
                // Only reached on a successful status, and the body is passed straight to
                // wrappedDek together with the DEK copy.
                val pub = pubResp.body()!!

                // Paso B: wrap el DEK para esa pub_key.
                val wrapped = withContext(Dispatchers.Default) {
                    wrappedDek(pub, currentDek)
                }

                // Paso C: POST grant.
                val grantResp = if (expiresAtMinutes != null) {
                    withContext(Dispatchers.IO) {
                        api.grantCredacWithTTL(
                            credac.id,
                            CredacGrantRequestWithTTL(
                                gafete = targetGafete.id,
                                encryptedDek = wrapped,
                                expiresAtMinutes = expiresAtMinutes,
                            ),
                        )
                    }
                } else {
                    withContext(Dispatchers.IO) {
                        api.grantCredac(
                            credac.id,
                            CredacGrantRequest(
                                gafete = targetGafete.id,
                                encryptedDek = wrapped,
                            ),
                        )
                    }
                }
                if (!grantResp.isSuccessful) {
                    error = "Error ${grantResp.code()} al otorgar acceso."
                    return@launch
                }
                // Clears any earlier banner so a stale failure message does not stay after a grant
                // that worked.
                error = null
                // Reloads grants from the server instead of adding the new entry locally. The
                // member then moves from the add list to the access list through grantedIds.
                refreshGrants()
            } catch (e: Exception) {
                error = "Error: ${e.message ?: e.javaClass.simpleName}"
            } finally {
                // Runs on success, on a failed status and on an exception. A gafete id is never
                // left stuck in the busy set.
                busyGafeteIds = busyGafeteIds - targetGafete.id
            }
        }
    }

    // IDs de gafete que ya tienen acceso.
    val grantedIds = remember(grants) { grants.map { it.gafeteId }.toSet() }

    // Miembros activos que aún no tienen acceso.
    val addableMembers = remember(members, grantedIds) {
        // Keeps members that are active and not yet granted. For example, members g1 (active), g2
        // (active, already granted) and g3 (inactive) give [g1].
        members.filter { it.id !in grantedIds && it.activo }
    }

    // usePlatformDefaultWidth = false lets the Surface below set its own width at 95% of the
    // window, up to 600dp in height.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Surface(
            modifier = Modifier
                .fillMaxWidth(0.95f)
                .heightIn(max = 600.dp),
            shape = MaterialTheme.shapes.large,
        ) {
            Column(modifier = Modifier.padding(20.dp)) {
                Text(
                    text = "Compartir: ${credac.alias}",
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleLarge,
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = "Cada usuario autorizado recibe su propia copia del DEK " +
                        "cifrada con su public_key. El server nunca ve el DEK en claro.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                Spacer(modifier = Modifier.height(8.dp))
                HorizontalDivider()

                // Three states: loading shows a spinner; an error with no DEK means the load
                // failed and only the message is shown; otherwise the lists are shown, with any
                // error as a banner on top.
                if (loading) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(32.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator()
                    }
                } else if (error != null && dek == null) {
                    Text(
                        text = error!!,
                        modifier = Modifier.padding(vertical = 16.dp),
                        color = MaterialTheme.colorScheme.error,
                    )
                } else {
                    // Reached only after a successful load. This banner holds grant or revoke
                    // failures.
                    if (error != null) {
                        Surface(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 8.dp),
                            shape = RoundedCornerShape(8.dp),
                            color = MaterialTheme.colorScheme.errorContainer,
                        ) {
                            Text(
                                text = error!!,
                                modifier = Modifier.padding(10.dp),
                                color = MaterialTheme.colorScheme.onErrorContainer,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }

                    // The weight lets this scrollable list take only the height left inside the
                    // 600dp limit, so the divider and the Cerrar button below stay visible.
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(
                            text = "Con acceso (${grants.size})",
                            color = MaterialTheme.colorScheme.primary,
                            fontWeight = FontWeight.SemiBold,
                        )
                        if (grants.isEmpty()) {
                            Text(
                                text = "Nadie tiene acceso todavia.",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        } else {
                            // Each revoke uses the gafete id of its own row as the busy key.
                            // Several rows can therefore be revoked at once, and each shows its
                            // own spinner.
                            grants.forEach { entry ->
                                GrantRow(
                                    entry = entry,
                                    isMe = entry.gafeteId == currentUserGafeteId,
                                    onRevoke = {
                                        busyGafeteIds = busyGafeteIds + entry.gafeteId
                                        scope.launch {
                                            // Same pattern as doGrant: the id is marked busy
                                            // before launch, the finally block clears it, and a
                                            // success clears the error and reloads grants.
                                            try {
                                                val resp = withContext(Dispatchers.IO) {
                                                    revokeResp(
                                                        credac,
                                                        entry.gafeteId,
                                                    )
                                                }
                                                if (!resp.isSuccessful) {
                                                    // 403 is reported as creator-only revocation and 404
                                                    // as a gafete that had no access. Other codes show
                                                    // the raw status.
                                                    error = when (resp.code()) {
                                                        403 -> "Solo el creador puede revocar acceso."
                                                        404 -> "Ese gafete no tenia acceso."
                                                        else -> "Error ${resp.code()} al revocar."
                                                    }
                                                } else {
                                                    error = null
                                                    refreshGrants()
                                                }
                                            } catch (e: Exception) {
                                                error = "Error: ${e.message ?: e.javaClass.simpleName}"
                                            } finally {
                                                busyGafeteIds = busyGafeteIds - entry.gafeteId
                                            }
                                        }
                                    },
                                    busy = entry.gafeteId in busyGafeteIds,
                                )
                            }
                        }

                        Spacer(modifier = Modifier.height(16.dp))
                        Text(
                            text = "Agregar acceso (${addableMembers.size})",
                            color = MaterialTheme.colorScheme.primary,
                            fontWeight = FontWeight.SemiBold,
                        )
                        if (addableMembers.isEmpty()) {
                            // Tells an empty member list apart from one where every member was
                            // filtered out, whether already granted or inactive.
                            Text(
                                text = if (members.isEmpty()) "No hay miembros en este emprendimiento."
                                       else "Todos los miembros ya tienen acceso.",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        } else {
                            // Agents do not grant right away. Setting ttlTargetMember opens the
                            // picker below, and the grant happens only when a duration is
                            // confirmed.
                            addableMembers.forEach { member ->
                                MemberAddRow(
                                    member = member,
                                    onAdd = {
                                        if (member.agente != null) {
                                            // Agentes: primero se pide la
                                            // duracion del acceso.
                                            ttlTargetMember = member
                                        } else {
                                            doGrant(member)
                                        }
                                    },
                                    busy = member.id in busyGafeteIds,
                                )
                            }
                        }
                        Spacer(modifier = Modifier.height(16.dp))
                    }
                }

                HorizontalDivider()
                Row(
                    modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                    horizontalArrangement = Arrangement.End,
                ) {
                    TextButton(onClick = onDismiss) { Text("Cerrar") }
                }
            }
        }
    }

    // TTL picker para agentes. Se muestra cuando `ttlTargetMember` no es null.
    val targetAgente = ttlTargetMember
    // Drawn outside the main Dialog, so the picker shows as a separate dialog over it while the
    // share dialog stays open underneath.
    if (targetAgente != null) {
        TTLPickerDialog(
            title = "Acceso para el agente",
            description = "El agente ${targetAgente.userNombre ?: targetAgente.user} podra " +
                "descifrar este Credac. Define cuanto tiempo dura el acceso (al expirar " +
                "se revoca automaticamente).",
            onDismiss = { ttlTargetMember = null },
            onConfirm = { minutes ->
                ttlTargetMember = null
                doGrant(targetAgente, minutes)
            },
        )
    }
}

/**
 * Shows one existing grant with a friendly name, an optional email line, a course badge and a
 * revoke action.
 */
@Composable
private fun GrantRow(
    entry: CredacGrantEntryDto,
    isMe: Boolean,
    onRevoke: () -> Unit,
    busy: Boolean,
) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp)),
        color = MaterialTheme.colorScheme.surfaceVariant,
        tonalElevation = 1.dp,
    ) {
        Row(
            modifier = Modifier.padding(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = Icons.Outlined.Person,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.primary,
            )
            Spacer(modifier = Modifier.width(10.dp))
            Column(modifier = Modifier.weight(1f)) {
                val friendlyName = displayName(
                    first = entry.userFirstName,
                    last = entry.userLastName,
                    alias = entry.gafeteAlias,
                    email = entry.userEmail,
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = friendlyName,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // isMe is true when the row's gafete is the current user's, as passed in by
                    // the caller.
                    if (isMe) {
                        Spacer(modifier = Modifier.width(6.dp))
                        Text(
                            text = "(tu)",
                            fontSize = 11.sp,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
                // The email gets its own line only if it was not already used as the name. For
                // example, with no names and no alias, displayName returns the email, so it is not
                // shown twice.
                if (!entry.userEmail.isNullOrBlank() && friendlyName != entry.userEmail) {
                    Text(
                        text = entry.userEmail,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // Badge cuando el grant vino de un curso (grantedByCursoId).
                if (!entry.grantedByCursoId.isNullOrBlank()) {
                    Row(
                        modifier = Modifier.padding(top = 2.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(
                            imageVector = Icons.Outlined.School,
                            contentDescription = null,
                            modifier = Modifier.size(12.dp),
                            tint = MaterialTheme.colorScheme.secondary,
                        )
                        Spacer(modifier = Modifier.width(4.dp))
                        Text(
                            text = "Via curso",
                            fontSize = 10.sp,
                            color = MaterialTheme.colorScheme.secondary,
                        )
                    }
                }
            }
            // The spinner replaces the revoke button while busy, and the current user's own row
            // never gets a revoke button.
            if (busy) {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    strokeWidth = 2.dp,
                )
            } else if (!isMe) {
                IconButton(onClick = onRevoke) {
                    Icon(
                        imageVector = Icons.Outlined.Delete,
                        contentDescription = "Revocar acceso",
                        tint = MaterialTheme.colorScheme.error,
                    )
                }
            }
        }
    }
}

/**
 * Shows one member who can still be granted access. Agents get a tinted background, a tertiary
 * icon and an "Agente" tag.
 */
@Composable
private fun MemberAddRow(
    member: GafeteDto,
    onAdd: () -> Unit,
    busy: Boolean,
) {
    // Having an agente value is the only test for agent styling, and the same test makes the
    // caller open the TTL picker.
    val isAgent = member.agente != null
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp)),
        color = if (isAgent)
            MaterialTheme.colorScheme.tertiaryContainer.copy(alpha = 0.3f)
        else MaterialTheme.colorScheme.surface,
        tonalElevation = 1.dp,
    ) {
        Row(
            modifier = Modifier.padding(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = Icons.Outlined.Person,
                contentDescription = null,
                tint = if (isAgent)
                    MaterialTheme.colorScheme.tertiary
                else MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(modifier = Modifier.width(10.dp))
            Column(modifier = Modifier.weight(1f)) {
                // Falls back to member.user when userNombre is null or blank. For example, a
                // nombre of " " shows the user field.
                val name = member.userNombre?.takeIf { it.isNotBlank() } ?: member.user
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(text = name, fontWeight = FontWeight.SemiBold)
                    if (isAgent) {
                        Spacer(modifier = Modifier.width(6.dp))
                        Surface(
                            shape = RoundedCornerShape(4.dp),
                            color = MaterialTheme.colorScheme.tertiary.copy(alpha = 0.2f),
                        ) {
                            Text(
                                text = "Agente",
                                modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                                fontSize = 10.sp,
                                color = MaterialTheme.colorScheme.tertiary,
                            )
                        }
                    }
                }
                Text(
                    text = member.rol,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // While busy, the button is replaced by a spinner, so it cannot be tapped again until
            // the grant ends.
            if (busy) {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    strokeWidth = 2.dp,
                )
            } else {
                FilledTonalButton(
                    onClick = onAdd,
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp),
                ) {
                    Icon(
                        imageVector = Icons.Outlined.Add,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    // Agentes abren el TTL picker antes de otorgar.
                    Text(if (isAgent) "Otorgar..." else "Otorgar")
                }
            }
        }
    }
}

/**
 * Picks the first usable label in this order: full name, alias, email, then a fixed placeholder.
 * Blank strings count as missing.
 */
private fun displayName(
    first: String?,
    last: String?,
    alias: String?,
    email: String?,
): String {
    // Blank parts are dropped before joining. For example, first "X" with last " " gives "X", and
    // both null give "", which takeIf turns into null so the alias is tried next.
    val full = listOfNotNull(
        first?.takeIf { it.isNotBlank() },
        last?.takeIf { it.isNotBlank() },
    ).joinToString(" ").takeIf { it.isNotBlank() }
    return full
        ?: alias?.takeIf { it.isNotBlank() }
        ?: email?.takeIf { it.isNotBlank() }
        ?: "(sin nombre)"
}
