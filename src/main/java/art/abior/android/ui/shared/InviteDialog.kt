/*
 * Shows a dialog for inviting a collaborator to one scope, chosen by whichever of the three id
 * parameters is non-blank. Typing in the search field restarts a debounced lookup of followed
 * users. The results fill a list whose rows each send an invite to that user's email. When the
 * query looks like an address that no result matches, an email section appears. Both paths go
 * through sendInvite, which builds the request map, calls the API and turns the reply into a
 * message and a success flag; the outcome is shown in a Toast, and on success onInvited runs
 * before onDismiss.
 */
package art.abior.android.ui.shared

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.outlined.PersonAdd
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.FollowedUserDto
import art.abior.android.ui.theme.Abior
import art.abior.android.util.UserDisplay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Blank ids count as absent: the search passes emprendimientoId only when it is non-blank, and
 * sendInvite picks its scope key from the first non-blank id. All state lives in remember slots,
 * so it resets whenever the dialog leaves composition.
 */
@Composable
fun InviteDialog(
    emprendimientoId: String = "",
    entidadId: String = "",
    grupoId: String = "",
    onDismiss: () -> Unit,
    onInvited: () -> Unit = {}
) {
    // The current search text, which is also the target address for the email invite path.
    val query = remember { mutableStateOf("") }
    val results = remember { mutableStateOf<List<FollowedUserDto>>(emptyList()) }
    val mensaje = remember { mutableStateOf("") }
    // True only after a successful search whose query contains "@" and matches no returned email;
    // it gates the email section.
    val showEmailInvite = remember { mutableStateOf(false) }
    // Set while an invite request is in flight; it disables the email button and shows the spinner
    // inside it.
    val isSending = remember { mutableStateOf(false) }
    // Invite requests run in this scope, so they are cancelled if the dialog leaves composition
    // before they finish.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // Debounced search
    LaunchedEffect(query.value) {
        // The effect is keyed on the text, so each keystroke cancels the previous run. Queries
        // under 2 characters clear the results and hide the email section without calling the API.
        if (query.value.length < 2) {
            results.value = emptyList()
            showEmailInvite.value = false
            return@LaunchedEffect
        }
        // Acts as the debounce: if the text changes within 300 ms, this run is cancelled here and
        // the request is never made.
        kotlinx.coroutines.delay(300)
        try {
            val response = withContext(Dispatchers.IO) {
                // emprendimientoId is sent as null when blank, so the search is not narrowed by
                // it.
                ApiClient.api.getFollowing(
                    emprendimiento_id = emprendimientoId.ifBlank { null },
                    search = query.value
                )
            }
            // A failed response or any exception leaves the previous results and email flag
            // unchanged.
            if (response.isSuccessful) {
                val users = response.body() ?: emptyList()
                results.value = users
                showEmailInvite.value = query.value.contains("@")
                    && users.none { it.email.equals(query.value, ignoreCase = true) }
            }
        } catch (_: Exception) {}
    }

    Dialog(onDismissRequest = onDismiss) {
        // Height is capped at 500 dp, and the list below takes whatever space the title and field
        // leave, through its weight.
        Surface(
            modifier = Modifier.fillMaxWidth().heightIn(max = 500.dp),
            shape = RoundedCornerShape(20.dp),
            color = Abior.bgElevated,
            tonalElevation = 8.dp
        ) {
            Column(modifier = Modifier.padding(20.dp)) {
                Text("Invitar colaborador", color = Abior.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(12.dp))

                // Search field
                OutlinedTextField(
                    value = query.value,
                    onValueChange = { query.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("Buscar en usuarios seguidos (min. 2 letras)...", color = Abior.textMuted, fontSize = 13.sp) },
                    leadingIcon = { Icon(Icons.Default.Search, contentDescription = null, tint = Abior.textMuted) },
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Abior.textPrimary, unfocusedTextColor = Abior.textPrimary,
                        focusedBorderColor = Abior.accentPrimary, unfocusedBorderColor = Abior.borderDefault,
                        cursorColor = Abior.accentPrimary
                    )
                )
                Spacer(Modifier.height(8.dp))

                // Followed users results
                LazyColumn(modifier = Modifier.weight(1f)) {
                    // Each row invites that user directly by email, with their display name as
                    // nombre and an empty message.
                    items(results.value) { user ->
                        UserResultRow(user) {
                            isSending.value = true
                            scope.launch {
                                val result = sendInvite(user.email, UserDisplay.displayName(user.nombre, user.apellidos, user.email), emprendimientoId, entidadId, grupoId, "")
                                // The Toast, the callbacks and the flag reset run on the main
                                // thread once the request returns.
                                withContext(Dispatchers.Main) {
                                    Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show()
                                    // onInvited runs before onDismiss, and only on success; on
                                    // failure the dialog stays open with its text intact.
                                    if (result.success) { onInvited(); onDismiss() }
                                    isSending.value = false
                                }
                            }
                        }
                    }

                    // Email invite section
                    if (showEmailInvite.value) {
                        // Rendered as one extra list item after the user rows, so it scrolls
                        // together with them.
                        item {
                            HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp), color = Abior.borderDefault)
                            Text("Invitar por email", color = Abior.textMuted, fontSize = 13.sp, modifier = Modifier.padding(bottom = 8.dp))

                            OutlinedTextField(
                                value = mensaje.value,
                                onValueChange = { mensaje.value = it },
                                modifier = Modifier.fillMaxWidth(),
                                placeholder = { Text("Mensaje personalizado (opcional)", color = Abior.textMuted, fontSize = 13.sp) },
                                singleLine = false, maxLines = 3,
                                shape = RoundedCornerShape(12.dp),
                                colors = OutlinedTextFieldDefaults.colors(
                                    focusedTextColor = Abior.textPrimary, unfocusedTextColor = Abior.textPrimary,
                                    focusedBorderColor = Abior.accentPrimary, unfocusedBorderColor = Abior.borderDefault,
                                    cursorColor = Abior.accentPrimary
                                )
                            )
                            Spacer(Modifier.height(8.dp))
                            Button(
                                onClick = {
                                    isSending.value = true
                                    scope.launch {
                                        // Sends the raw query as the address, with an empty nombre
                                        // and the typed message.
                                        val result = sendInvite(query.value, "", emprendimientoId, entidadId, grupoId, mensaje.value)
                                        withContext(Dispatchers.Main) {
                                            Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show()
                                            if (result.success) { onInvited(); onDismiss() }
                                            isSending.value = false
                                        }
                                    }
                                },
                                modifier = Modifier.fillMaxWidth(),
                                shape = RoundedCornerShape(12.dp),
                                enabled = !isSending.value && query.value.contains("@"),
                                colors = ButtonDefaults.buttonColors(containerColor = Abior.accentPrimary)
                            ) {
                                // The spinner sits before the send icon while a request is
                                // pending.
                                if (isSending.value) {
                                    CircularProgressIndicator(modifier = Modifier.size(16.dp), color = Color.White, strokeWidth = 2.dp)
                                    Spacer(Modifier.width(8.dp))
                                }
                                Icon(Icons.AutoMirrored.Filled.Send, contentDescription = null, modifier = Modifier.size(16.dp))
                                Spacer(Modifier.width(6.dp))
                                Text("Enviar invitacion por email")
                            }
                        }
                    }
                }

                // Because the effect clears the results for short queries, this hint shows for any
                // query under 2 characters once the effect has run.
                if (query.value.length < 2 && results.value.isEmpty()) {
                    Box(modifier = Modifier.fillMaxWidth().padding(vertical = 20.dp), contentAlignment = Alignment.Center) {
                        Text("Escribe al menos 2 caracteres", color = Abior.textMuted, fontSize = 13.sp)
                    }
                }
            }
        }
    }
}

/**
 * Renders one followed user as a clickable row with an initials avatar, the display name and the
 * email. The whole row triggers onClick, and clipping before clickable keeps the ripple inside the
 * rounded shape.
 */
@Composable
private fun UserResultRow(user: FollowedUserDto, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier.size(40.dp).clip(CircleShape).background(Abior.accentPrimary.copy(alpha = 0.2f)),
            contentAlignment = Alignment.Center
        ) {
            // Falls back to "U" when the initials are blank.
            Text(user.initials.ifBlank { "U" }, color = Abior.accentPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            // The name is cut to one line with an ellipsis, while the email line below has no line
            // limit.
            Text(UserDisplay.displayName(user.nombre, user.apellidos, user.email), color = Abior.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(user.email, color = Abior.textMuted, fontSize = 13.sp)
        }
        Icon(Icons.Outlined.PersonAdd, contentDescription = null, modifier = Modifier.size(20.dp), tint = Abior.accentPrimary)
    }
}

/**
 * Each request sends email, nombre, mensaje and rol fixed to "member", plus at most one scope key.
 * Any exception, including network failures, is caught and turned into a failed result, so callers
 * always receive an InviteResult.
 */
private suspend fun sendInvite(targetEmail: String, nombre: String, emprendimientoId: String, entidadId: String, grupoId: String, mensaje: String): InviteResult {
    return try {
        val result = mutableMapOf(
            "email" to targetEmail,
            "nombre" to nombre,
            "rol" to "member",
            "mensaje" to mensaje
        )
        // Precedence is emprendimiento, then grupo, then entidad. With emprendimientoId blank,
        // grupoId "g1" and entidadId "e1", only "grupo" = "g1" is added. With all three blank, no
        // scope key is sent.
        if (emprendimientoId.isNotBlank()) result["emprendimiento"] = emprendimientoId
        else if (grupoId.isNotBlank()) result["grupo"] = grupoId
        else if (entidadId.isNotBlank()) result["entidad"] = entidadId

        val resp = withContext(Dispatchers.IO) { ApiClient.api.invitar(result) }
        if (resp.isSuccessful) {
            // Missing or mistyped fields fall back to defaults: an empty tipo, reenvio false and
            // no warnings.
            val data = resp.body() ?: emptyMap()
            val tipo = data["tipo"] as? String ?: ""
            val reenvio = data["reenvio"] as? Boolean ?: false
            val warnings = data["warnings"] as? List<*> ?: emptyList<Any>()
            val msg = if (reenvio) "Invitacion reenviada" else "Invitacion enviada"
            // Warnings keep the result successful but are appended to the message; reenvio true
            // with warnings ["a", "b"] gives "Invitacion reenviada pero: a; b".
            if (warnings.isNotEmpty()) {
                InviteResult(true, "$msg pero: ${warnings.joinToString("; ")}", tipo)
            } else {
                InviteResult(true, msg, tipo)
            }
        } else {
            // The error body is parsed as a JSON object and its "error" string becomes the
            // message. An empty or non-JSON body, or a missing field, yields "Error al invitar".
            val errBody = resp.errorBody()?.string() ?: ""
            val errMsg = try {
                val json = com.google.gson.JsonParser.parseString(errBody).asJsonObject
                json.get("error")?.asString ?: "Error al invitar"
            } catch (_: Exception) { "Error al invitar" }
            InviteResult(false, errMsg)
        }
    } catch (e: Exception) {
        // The message embeds the exception's own message, which prints as "null" when the
        // exception carries none.
        InviteResult(false, "Error: ${e.message}")
    }
}
