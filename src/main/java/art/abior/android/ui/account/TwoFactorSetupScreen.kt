/*
 * Shows whether email two-factor authentication is on for the account, using status loaded from
 * the API, and lets the user turn it on or off through a two-step dialog. The password step
 * requests a challenge, and the 6-digit code step answers it. After a confirmed change, the same
 * refresh routine that fills the screen on entry reloads the status. The status, dialog and busy
 * flags are remembered Compose state that the composables, the switch, the dialog buttons and the
 * coroutines launched from them all share. While 2FA is on, trusted devices are listed and can be
 * revoked through revokeDevice, which receives the same state holders the screen renders.
 * parseError pulls a readable message out of an error body so the dialog can show it.
 */
package art.abior.android.ui.account

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Smartphone
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.TrustedDeviceDto
import art.abior.android.ui.shared.AbiorTopBar
import art.abior.android.ui.shared.NotificationBellAuto
import art.abior.android.ui.shared.OtpInput
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Setup/desactivación de 2FA por email.
 */
@Composable
fun TwoFactorSetupScreen(onBack: () -> Unit) {
    // ctx is captured by the success Toast and passed to revokeDevice. scope comes from
    // rememberCoroutineScope, so the coroutines launched by the dialog and the delete buttons are
    // cancelled when this screen leaves composition.
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember keeps the same api reference across recompositions instead of reading ApiClient.api
    // on every pass.
    val api = remember { ApiClient.api }

    // Stays false (inactive) until the first successful status load.
    val enabledState = remember { mutableStateOf(false) }
    var enabled by enabledState
    val enabledAtState = remember { mutableStateOf<String?>(null) }
    var enabledAt by enabledAtState
    // Each status value is kept both as a State holder and as a delegated var. The holder itself
    // is what gets handed to revokeDevice, so any writes it makes land in the same state this
    // screen draws.
    val trustedDevicesState = remember { mutableStateOf<List<TrustedDeviceDto>>(emptyList()) }
    var trustedDevices by trustedDevicesState
    val loadingStatusState = remember { mutableStateOf(true) }
    var loadingStatus by loadingStatusState

    // dialogMode drives the flow: Closed, then EnablePassword or DisablePassword, then EnableOtp
    // or DisableOtp, then back to Closed after a confirmed change. The AlertDialog is composed
    // only while it is not Closed.
    var dialogMode by remember { mutableStateOf(DialogMode.Closed) }
    // pwd and code keep their holders too, because the setup and disable calls receive pwdState
    // and the verify calls receive codeState rather than the plain strings.
    val pwdState = remember { mutableStateOf("") }
    var pwd by pwdState
    val codeState = remember { mutableStateOf("") }
    var code by codeState
    // pendingChallengeId is filled from the password step's response and passed to the verify call
    // in the code step. Every path that closes the dialog clears it.
    var pendingChallengeId by remember { mutableStateOf<String?>(null) }
    // busy is true while a dialog request is in flight. It disables the switch, the OTP input,
    // both dialog buttons and dismissal by tapping outside.
    var busy by remember { mutableStateOf(false) }
    // dialogError holds the message shown under the dialog fields. It is cleared before each
    // request and whenever the dialog is opened or closed.
    var dialogError by remember { mutableStateOf<String?>(null) }

    // The status is fetched on the IO dispatcher, and the three state values are copied only from
    // a successful response. A non-successful response or a thrown exception leaves the previous
    // values in place. The finally block ends the spinner in every case.
    suspend fun refresh() {
        loadingStatus = true
        try {
            val r = withContext(Dispatchers.IO) { api.get2faStatus("no-cache") }
            if (r.isSuccessful) {
                val body = r.body()
                // A successful response with a null body yields enabled = false, enabledAt = null
                // and an empty device list, because of the == true comparison and orEmpty().
                enabled = body?.enabled == true
                enabledAt = body?.enabledAt
                trustedDevices = body?.trustedDevices.orEmpty()
            }
        } catch (e: Exception) {
            // Se ignora; el estado anterior queda visible.
        } finally {
            loadingStatus = false
        }
    }

    // Keying on Unit runs refresh once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) { refresh() }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Abior.bgPrimary)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        AbiorTopBar(showLogo = false) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = Abior.textPrimary)
            }
            Text(
                "Autenticacion 2FA",
                color = Abior.textPrimary,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f),
            )
            NotificationBellAuto()
        }
        Column(
            modifier = Modifier.padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // While a load is running, the spinner replaces the whole status section, including
            // the switch, so the user cannot toggle during a refresh.
            if (loadingStatus) {
                Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = Abior.accentPrimary)
                }
            } else {
                // isOn picks the card colour, both status texts, the switch position and whether
                // the device list can appear.
                val isOn = enabled == true
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(if (isOn) Color(0xFF1B5E20).copy(alpha = 0.4f) else Abior.bgElevated)
                        .padding(16.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        Text(
                            if (isOn) "2FA esta activa" else "2FA esta inactiva",
                            color = Abior.textPrimary,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                        Spacer(Modifier.height(4.dp))
                        Text(
                            if (isOn) "Cuando inicies sesion en un dispositivo nuevo te pediremos un codigo enviado a tu email. Los dispositivos confiables saltan el codigo por 30 dias."
                            else "Activa 2FA para protejer tu cuenta. Cuando se active, los logins en dispositivos nuevos requeriran un codigo enviado a tu email.",
                            color = Abior.textMuted,
                            fontSize = 13.sp,
                        )
                    }
                }

                Spacer(Modifier.height(16.dp))
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                    Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        Text("Activar 2FA por email", color = Abior.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                        Text(if (isOn) "Activa" else "Inactiva", color = if (isOn) Color(0xFF66BB6A) else Abior.textMuted, fontSize = 13.sp)
                    }
                    // The switch never flips the state itself. checked stays bound to isOn, and
                    // onCheckedChange only resets the dialog fields and opens the password step
                    // for the requested direction. For example, tapping while inactive gives
                    // target = true and opens EnablePassword. The switch moves only after a
                    // successful verify followed by refresh.
                    Switch(
                        checked = isOn,
                        onCheckedChange = { target ->
                            // Abrir dialog para recolectar la password.
                            pwd = ""
                            code = ""
                            dialogError = null
                            pendingChallengeId = null
                            dialogMode = if (target) DialogMode.EnablePassword else DialogMode.DisablePassword
                        },
                        enabled = !busy,
                    )
                }

                // The device section is drawn only when 2FA is on and at least one trusted device
                // was loaded.
                if (isOn && trustedDevices.isNotEmpty()) {
                    Spacer(Modifier.height(24.dp))
                    Text("DISPOSITIVOS CONFIABLES", color = Abior.textMuted, fontSize = 12.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
                    Spacer(Modifier.height(8.dp))
                    trustedDevices.forEach { d ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(10.dp))
                                .background(Abior.bgElevated)
                                .padding(12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start,
                        ) {
                            Icon(Icons.Outlined.Smartphone, null, modifier = Modifier.size(20.dp), tint = Abior.textMuted)
                            Spacer(Modifier.width(12.dp))
                            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                                // A blank device name falls back to the generic label.
                                Text(d.deviceName.ifBlank { "Dispositivo" }, color = Abior.textPrimary, fontSize = 14.sp)
                                // take(10) shows at most the first 10 characters of expiresAt. A
                                // shorter string is shown whole.
                                Text("Vence ${d.expiresAt.take(10)}", color = Abior.textMuted, fontSize = 11.sp)
                            }
                            // Delete launches revokeDevice in the screen's scope with this device,
                            // the loading flag and the three status holders, so it can update what
                            // this screen shows.
                            IconButton(onClick = {
                                scope.launch { revokeDevice(ctx, api, d, loadingStatusState, enabledState, enabledAtState, trustedDevicesState) }
                            }) { Icon(Icons.Outlined.Delete, null, tint = Abior.textMuted) }
                        }
                        Spacer(Modifier.height(8.dp))
                    }
                }
                Spacer(Modifier.height(24.dp))
            }
        }
    }

    // Dialog para activar/desactivar 2FA
    if (dialogMode != DialogMode.Closed) {
        AlertDialog(
            onDismissRequest = {
                if (!busy) {
                    dialogMode = DialogMode.Closed
                    pwd = ""
                    code = ""
                    pendingChallengeId = null
                    dialogError = null
                }
            },
            title = {
                Text(
                    when (dialogMode) {
                        // The else branch stands for Closed, which cannot be rendered here because
                        // the dialog only exists while dialogMode is not Closed.
                        DialogMode.EnablePassword, DialogMode.EnableOtp -> "Activar 2FA"
                        DialogMode.DisablePassword, DialogMode.DisableOtp -> "Desactivar 2FA"
                        else -> ""
                    },
                    color = Abior.textPrimary,
                    fontWeight = FontWeight.Bold,
                )
            },
            text = {
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    when (dialogMode) {
                        // The password step collects the password, masked on screen, which the
                        // setup or disable call reads through pwdState.
                        DialogMode.EnablePassword, DialogMode.DisablePassword -> {
                            Text(
                                "Confirma tu password para continuar. Te enviaremos un codigo por email.",
                                color = Abior.textMuted,
                                fontSize = 13.sp,
                            )
                            Spacer(Modifier.height(12.dp))
                            OutlinedTextField(
                                value = pwd,
                                onValueChange = { pwd = it },
                                modifier = Modifier.fillMaxWidth(),
                                label = { Text("Password") },
                                singleLine = true,
                                visualTransformation = PasswordVisualTransformation(),
                            )
                        }
                        // The code step takes the emailed code. The input is locked while busy so
                        // the code cannot change during verification.
                        DialogMode.EnableOtp, DialogMode.DisableOtp -> {
                            Text(
                                "Ingresa el codigo de 6 digitos que te enviamos por email. Vence en 5 minutos.",
                                color = Abior.textMuted,
                                fontSize = 13.sp,
                            )
                            Spacer(Modifier.height(12.dp))
                            OtpInput(value = code, onValueChange = { code = it }, enabled = !busy)
                        }
                        else -> {}
                    }
                    // One error line serves both steps and appears only when dialogError is
                    // non-null.
                    dialogError?.let {
                        Spacer(Modifier.height(8.dp))
                        Text(it, color = Abior.accentDanger, fontSize = 13.sp)
                    }
                }
            },
            confirmButton = {
                TextButton(
                    enabled = !busy && when (dialogMode) {
                        // Confirm needs a non-blank password in the first step and exactly 6
                        // characters in the code step. For example, "12345" keeps the button
                        // disabled.
                        DialogMode.EnablePassword, DialogMode.DisablePassword -> pwd.isNotBlank()
                        DialogMode.EnableOtp, DialogMode.DisableOtp -> code.length == 6
                        else -> false
                    },
                    onClick = {
                        scope.launch {
                            // The branch is chosen from dialogMode as it is when the coroutine
                            // starts, after the click.
                            when (dialogMode) {
                                DialogMode.EnablePassword, DialogMode.DisablePassword -> {
                                    busy = true
                                    dialogError = null
                                    // runCatching turns any thrown error into dialogError, falling
                                    // back to the generic text when it has no message. busy is
                                    // reset after the block, so it clears on success, on an error
                                    // response and on an exception alike.
                                    runCatching {
                                        val r = withContext(Dispatchers.IO) {
                                            // The same mode check picks the setup call for
                                            // enabling and the disable call for disabling. Both
                                            // read the password from pwdState.
                                            if (dialogMode == DialogMode.EnablePassword) setup2faCall(api, pwdState)
                                            else disable2faCall(api, pwdState)
                                        }
                                        if (r.isSuccessful) {
                                            // On success the challenge id is kept for the verify
                                            // call, and the dialog moves to the code step of the
                                            // same direction. For example, EnablePassword becomes
                                            // EnableOtp.
                                            pendingChallengeId = r.body()?.challengeId
                                            dialogMode = if (dialogMode == DialogMode.EnablePassword)
                                                DialogMode.EnableOtp else DialogMode.DisableOtp
                                        } else {
                                            // An error response shows the server's message if
                                            // parseError finds one, otherwise the fixed fallback
                                            // text.
                                            dialogError = parseError(r.errorBody()?.string()) ?: "No pudimos emitir el desafío."
                                        }
                                    }.onFailure { dialogError = it.message ?: "Error de red." }
                                    busy = false
                                }
                                DialogMode.EnableOtp, DialogMode.DisableOtp -> {
                                    // targetOn is read once, before the request, and then chooses
                                    // both the verify call and the Toast text.
                                    val targetOn = dialogMode == DialogMode.EnableOtp
                                    busy = true
                                    dialogError = null
                                    runCatching {
                                        // The code answers the challenge of the password step,
                                        // which turns 2FA on or off.
                                        val response = withContext(Dispatchers.IO) {
                                            // The verify call receives the challenge id saved in
                                            // the password step together with codeState.
                                            if (targetOn) verifySetup2faCall(api, pendingChallengeId.orEmpty(), codeState)
                                            else verifyDisable2faCall(api, pendingChallengeId.orEmpty(), codeState)
                                        }
                                        if (response.isSuccessful) {
                                            // On success the dialog closes and its fields are
                                            // cleared, then refresh reloads the status so the
                                            // card, switch and device list match the server. The
                                            // later busy = false runs only after that refresh
                                            // finishes.
                                            Toast.makeText(ctx, if (targetOn) "2FA activado." else "2FA desactivado.", Toast.LENGTH_SHORT).show()
                                            dialogMode = DialogMode.Closed
                                            pendingChallengeId = null
                                            pwd = ""
                                            code = ""
                                            refresh()
                                        } else {
                                            // On a rejected code the dialog stays in the code
                                            // step, so the user can try again.
                                            dialogError = parseError(response.errorBody()?.string()) ?: "Código inválido."
                                        }
                                    }.onFailure { t -> dialogError = t.message ?: "Error de red." }
                                    // busy is cleared only after any refresh above has completed,
                                    // so the dialog controls stay locked for the whole sequence.
                                    busy = false
                                }
                                else -> {}
                            }
                        }
                    },
                ) {
                    Text(
                        when (dialogMode) {
                            // The confirm label follows the step, and it switches to a progress
                            // wording while busy.
                            DialogMode.EnablePassword, DialogMode.DisablePassword -> if (busy) "Enviando..." else "Enviar codigo"
                            DialogMode.EnableOtp, DialogMode.DisableOtp -> if (busy) "Verificando..." else "Confirmar"
                            else -> ""
                        },
                        color = Abior.accentPrimary,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        dialogMode = DialogMode.Closed
                        pwd = ""; code = ""; pendingChallengeId = null; dialogError = null
                    },
                    enabled = !busy,
                ) { Text("Cancelar", color = Abior.textMuted) }
            },
            containerColor = Abior.bgElevated,
        )
    }
}

/**
 * parseError searches the raw text with a regular expression for the first "detail" or "error" key
 * whose value is a quoted string, and returns that value. It returns null for null or blank input,
 * or when nothing matches, and callers then use their own fallback text. For example, {"detail":
 * "Wrong password"} gives "Wrong password", while {"error":404} gives null because the value is
 * not quoted.
 */
internal fun parseError(json: String?): String? {
    if (json.isNullOrBlank()) return null
    // \s* allows whitespace after the colon. The capture [^"]+ stops at the first double quote and
    // needs at least one character, so an empty string value does not match.
    val m = Regex("\"(?:detail|error)\":\\s*\"([^\"]+)\"").find(json)
    return m?.groupValues?.get(1)
}
