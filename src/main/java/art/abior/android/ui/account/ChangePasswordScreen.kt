/*
 * Renders a change-password form in Compose with three password fields, live rule and strength
 * feedback for the new password, a switch for other sessions, and a submit button. The field
 * values, the submitting flag and the error text live in remembered MutableState, and any edit
 * clears the shown error. The policy result and strength are recomputed only when the new password
 * changes. On a valid click, the submitting flag is set and the State holders themselves are
 * handed to submitChangePassword in a coroutine. While the flag is set, the back icon, the back
 * handler and the button stay inactive; parseDrfError turns a JSON error body into a single
 * message.
 */
package art.abior.android.ui.account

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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.password
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.local.TokenStore
import art.abior.android.ui.shared.AbiorTopBar
import art.abior.android.ui.shared.NotificationBellAuto
import art.abior.android.ui.theme.Abior
import art.abior.android.util.PasswordPolicy
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

// ─── Change password (authenticated) ───────────────────────────────────
//
// Allows the signed-in user to change their own password. The current
// password is required, and the client-side policy from [PasswordPolicy]
// gates submission.
//
// The screen FLAG_SECUREs the window for the duration of the composition
// so passwords don't leak into recents thumbnails or screenshots.
@Composable
fun ChangePasswordScreen(
    modifier: Modifier = Modifier,
    onBack: () -> Unit = {},
) {
    // Each password field keeps its MutableState holder as a separate val beside the delegated
    // var, because the holders, not their current strings, are passed to ChangePasswordDisposer
    // and submitChangePassword.
    val currentPasswordState = remember { mutableStateOf("") }
    var currentPassword by currentPasswordState
    val newPasswordState = remember { mutableStateOf("") }
    var newPassword by newPasswordState
    val confirmPasswordState = remember { mutableStateOf("") }
    var confirmPassword by confirmPasswordState

    var showCurrent by remember { mutableStateOf(false) }
    var showNew by remember { mutableStateOf(false) }
    var showConfirm by remember { mutableStateOf(false) }
    // The switch starts on; its holder is passed to submitChangePassword so that call sees the
    // user's choice.
    val logoutOthersState = remember { mutableStateOf(true) }
    var logoutOthers by logoutOthersState

    // The submitting flag and the error text also keep their holders because submitChangePassword
    // receives them; isSubmitting drives the back icon, the back handler, canSubmit and the
    // spinner.
    val isSubmittingState = remember { mutableStateOf(false) }
    var isSubmitting by isSubmittingState
    val errorMsgState = remember { mutableStateOf<String?>(null) }
    var errorMsg by errorMsgState

    val scope = androidx.compose.runtime.rememberCoroutineScope()
    val context = androidx.compose.ui.platform.LocalContext.current

    // ── FLAG_SECURE for the whole composition ───────────────────────
    // Set on enter and cleared on dispose so the rest of the app stays
    // un-secured.
    val view = androidx.compose.ui.platform.LocalView.current
    // If the view's context is not an Activity, the safe cast gives null and setFlags is skipped;
    // the effect is keyed on activity, so it reruns if that changes.
    val activity = view.context as? android.app.Activity
    androidx.compose.runtime.DisposableEffect(activity) {
        activity?.window?.setFlags(
            android.view.WindowManager.LayoutParams.FLAG_SECURE,
            android.view.WindowManager.LayoutParams.FLAG_SECURE,
        )
        // A DisposableEffect block must end with the object whose dispose runs when the effect
        // leaves composition or its key changes; it receives the activity and the three password
        // holders.
        ChangePasswordDisposer(activity, currentPasswordState, newPasswordState, confirmPasswordState)
    }

    // Block the BACK gesture while a network call is in flight.
    androidx.activity.compose.BackHandler(enabled = true) {
        // Because enabled is always true, this handler always consumes the back event, so a press
        // during submission is swallowed rather than passed to the system.
        if (!isSubmitting) onBack()
    }

    // Keyed on newPassword, so typing in the current or confirm field does not rerun validation or
    // strength scoring.
    val policy = remember(newPassword) { PasswordPolicy.validate(newPassword) }
    val strength = remember(newPassword) { PasswordPolicy.strength(newPassword) }

    // Controls only the button's enabled state; a new password equal to the current one is not
    // checked here, so that case is caught only in the click handler.
    val canSubmit = !isSubmitting &&
        currentPassword.isNotBlank() &&
        policy is PasswordPolicy.Result.Ok &&
        newPassword == confirmPassword

    // Built once and kept across recompositions, using the application context, which outlives
    // this screen.
    val tokenStore = remember { TokenStore(context.applicationContext) }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(Abior.bgPrimary),
    ) {
        AbiorTopBar(showLogo = false) {
            // Disabled during submission, matching the back handler, so the screen cannot be left
            // mid-request.
            IconButton(onClick = onBack, enabled = !isSubmitting) {
                Icon(
                    Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "Volver",
                    tint = Abior.textPrimary,
                )
            }
            Text(
                text = "Cambiar contraseña",
                modifier = Modifier.weight(1f),
                color = Abior.textPrimary,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
            )
            NotificationBellAuto()
        }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp),
        ) {
            // Decorative lock badge centred above the text; its icon has no content description,
            // so accessibility services skip it.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 16.dp),
                contentAlignment = Alignment.Center,
            ) {
                Box(
                    modifier = Modifier
                        .size(72.dp)
                        .clip(CircleShape)
                        .background(Color(0xFFFF9800).copy(alpha = 0.18f)),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        Icons.Outlined.Lock,
                        contentDescription = null,
                        modifier = Modifier.size(36.dp),
                        tint = Color(0xFFFF9800),
                    )
                }
            }
            Text(
                text = "Ingresa tu contraseña actual y elige una nueva.",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 16.dp),
                color = Abior.textMuted,
                fontSize = 14.sp,
            )

            // Each field's onValueChange also clears errorMsg, so a validation or server message
            // disappears as soon as the user edits any field.
            PasswordField(
                label = "Contraseña actual",
                value = currentPassword,
                onValueChange = { currentPassword = it; if (errorMsg != null) errorMsg = null },
                visible = showCurrent,
                onToggleVisibility = { showCurrent = !showCurrent },
            )

            // While empty, the field shows the rule hint; once text is typed, the hint is dropped
            // and the strength bar and checklist below take its place.
            PasswordField(
                label = "Nueva contraseña",
                value = newPassword,
                onValueChange = { newPassword = it; if (errorMsg != null) errorMsg = null },
                visible = showNew,
                onToggleVisibility = { showNew = !showNew },
                supportingText = if (newPassword.isNotEmpty()) {
                    null // meter shown separately below
                } else {
                    "Mínimo 12 caracteres, con mayúscula, minúscula, número y símbolo"
                },
            )

            // Shown only for a non-empty value, so an empty field never displays the weakest
            // rating.
            if (newPassword.isNotEmpty()) {
                PasswordStrengthBar(strength = strength)
                PasswordPolicyChecklist(value = newPassword)
            }

            // Three supporting states: a non-empty mismatch shows an error, a non-empty match
            // shows "OK" in the muted colour, and an empty field shows nothing; imeNext false
            // gives this last field a Done key.
            PasswordField(
                label = "Confirmar nueva contraseña",
                value = confirmPassword,
                onValueChange = { confirmPassword = it; if (errorMsg != null) errorMsg = null },
                visible = showConfirm,
                onToggleVisibility = { showConfirm = !showConfirm },
                supportingText = if (confirmPassword.isNotEmpty() && confirmPassword != newPassword) {
                    "Las contraseñas no coinciden"
                } else if (confirmPassword.isNotEmpty()) {
                    "OK"
                } else {
                    null
                },
                supportingTextIsError = confirmPassword.isNotEmpty() && confirmPassword != newPassword,
                imeNext = false,
            )

            Spacer(Modifier.height(8.dp))

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                Switch(
                    checked = logoutOthers,
                    onCheckedChange = { logoutOthers = it },
                )
                Spacer(Modifier.width(12.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = "Cerrar otras sesiones",
                        color = Abior.textPrimary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                    )
                    Text(
                        text = "Recomendado: invalida ApiTokens y refresh tokens en todos los otros dispositivos.",
                        color = Abior.textMuted,
                        fontSize = 12.sp,
                    )
                }
            }

            // Visible only while non-null; it is set by the click checks or through the holder
            // passed to submitChangePassword.
            errorMsg?.let { msg ->
                Text(
                    text = msg,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 8.dp),
                    color = Abior.accentDanger,
                    fontSize = 13.sp,
                )
            }

            Spacer(Modifier.height(8.dp))

            Button(
                onClick = {
                    // Final client-side gate before firing the network call.
                    when {
                        // All Invalid messages are joined into one line, so two rule messages "a"
                        // and "b" show as "a; b".
                        policy is PasswordPolicy.Result.Invalid -> {
                            errorMsg = policy.messages.joinToString("; ")
                        }

                        newPassword != confirmPassword ->
                            errorMsg = "Las contraseñas no coinciden"

                        // This comparison is not part of canSubmit, so the button can be enabled
                        // with identical passwords and this message explains why nothing was sent.
                        newPassword == currentPassword ->
                            errorMsg = "La nueva contraseña debe ser distinta a la actual"

                        else -> {
                            // Set synchronously before the coroutine starts, so the button, back
                            // icon and back handler lock from this click on.
                            isSubmitting = true
                            scope.launch {
                                // The scope comes from rememberCoroutineScope, so this job is
                                // cancelled if the screen leaves composition; passing holders lets
                                // the call read and update the screen's state.
                                submitChangePassword(context, onBack, currentPasswordState, newPasswordState, logoutOthersState,
                                    tokenStore, confirmPasswordState, errorMsgState, isSubmittingState)
                            }
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = canSubmit,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Abior.accentPrimary),
            ) {
                // While submitting, a small spinner precedes the label inside the disabled button.
                if (isSubmitting) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        color = Color.White,
                        strokeWidth = 2.dp,
                    )
                    Spacer(Modifier.width(8.dp))
                }
                Text(
                    "Cambiar contraseña",
                    fontWeight = FontWeight.SemiBold,
                )
            }
            Spacer(Modifier.height(32.dp))
        }
    }
}

// ─── Sub-composables ────────────────────────────────────────────────────

@Composable
private fun PasswordField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    visible: Boolean,
    onToggleVisibility: () -> Unit,
    supportingText: String? = null,
    supportingTextIsError: Boolean = false,
    imeNext: Boolean = true,
) {
    // A null supportingText passes a null slot, so no supporting row is drawn; the field always
    // uses a password keyboard without autocorrect and is marked as a password for accessibility.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        leadingIcon = { Icon(Icons.Outlined.Lock, contentDescription = null) },
        trailingIcon = {
            IconButton(onClick = onToggleVisibility) {
                // The icon shows what a tap will do: VisibilityOff with "Ocultar" while the text
                // is shown, Visibility with "Mostrar" while it is masked.
                Icon(
                    if (visible) Icons.Outlined.VisibilityOff else Icons.Outlined.Visibility,
                    contentDescription = if (visible) "Ocultar" else "Mostrar",
                    tint = Abior.textMuted,
                )
            }
        },
        supportingText = supportingText?.let {
            {
                Text(
                    it,
                    color = if (supportingTextIsError) Abior.accentDanger else Abior.textMuted,
                    fontSize = 12.sp,
                )
            }
        },
        singleLine = true,
        visualTransformation = if (visible) VisualTransformation.None else PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Password,
            autoCorrectEnabled = false,
            imeAction = if (imeNext) ImeAction.Next else ImeAction.Done,
        ),
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = 6.dp)
            // Mark the field as a password for accessibility services.
            .semantics(mergeDescendants = false) { password() },
        shape = RoundedCornerShape(12.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = Abior.textPrimary,
            unfocusedTextColor = Abior.textPrimary,
            focusedLabelColor = Abior.accentPrimary,
            unfocusedLabelColor = Abior.textMuted,
            focusedBorderColor = Abior.accentPrimary,
            unfocusedBorderColor = Abior.borderDefault,
            cursorColor = Abior.accentPrimary,
        ),
    )
}

/**
 * Draws a five-segment bar and a label for a strength score, with colour and label chosen from the
 * score.
 */
@Composable
private fun PasswordStrengthBar(strength: Int) {
    // Scores 0 and 1 share the weakest colour and label; any value other than 0 to 4 falls into
    // the else branch as the strongest.
    val color = when (strength) {
        0, 1 -> Color(0xFFE53935) // muy débil
        2 -> Color(0xFFFF9800) // débil
        3 -> Color(0xFFFFC107) // aceptable
        4 -> Color(0xFF8BC34A) // fuerte
        else -> Color(0xFF4CAF50) // muy fuerte
    }
    val label = when (strength) {
        0, 1 -> "Muy débil"
        2 -> "Débil"
        3 -> "Aceptable"
        4 -> "Fuerte"
        else -> "Muy fuerte"
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 4.dp, bottom = 4.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().height(6.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Segment i is filled when i < strength; for strength 3, segments 0, 1 and 2 take the
            // amber colour and segments 3 and 4 stay grey, with the label "Aceptable".
            for (i in 0..4) {
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxSize()
                        .padding(horizontal = 2.dp)
                        .clip(RoundedCornerShape(3.dp))
                        .background(if (i < strength) color else Abior.borderDefault.copy(alpha = 0.4f)),
                )
            }
        }
        Text(
            text = label,
            modifier = Modifier.padding(top = 4.dp),
            color = color,
            fontSize = 11.sp,
        )
    }
}

@Composable
private fun PasswordPolicyChecklist(value: String) {
    // Recomputed on every composition from the raw string, separately from PasswordPolicy;
    // "symbol" means any character that is neither letter nor digit, so a space counts. For
    // "abcdefghijk1", the length, lowercase and digit checks pass, and the uppercase and symbol
    // checks fail.
    val checks = listOf(
        "Mínimo 12 caracteres" to (value.length >= 12),
        "Una mayúscula" to value.any { it.isUpperCase() },
        "Una minúscula" to value.any { it.isLowerCase() },
        "Un número" to value.any { it.isDigit() },
        "Un símbolo" to value.any { !it.isLetterOrDigit() },
    )
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
    ) {
        for ((s, ok) in checks) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                Icon(
                    Icons.Outlined.CheckCircle,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = if (ok) Color(0xFF4CAF50) else Abior.textMuted.copy(alpha = 0.5f),
                )
                Spacer(Modifier.width(6.dp))
                Text(
                    s,
                    color = if (ok) Abior.textPrimary else Abior.textMuted,
                    fontSize = 11.sp,
                )
            }
        }
    }
}

/**
 * Returns null for a null or blank body, otherwise the first usable message from a JSON object, or
 * null if none is found.
 */
internal fun parseDrfError(body: String?): String? {
    if (body.isNullOrBlank()) return null
    return try {
        val obj = JSONObject(body)
        // Keys are tried in this fixed order, so field errors on current_password win over
        // new_password, and both win over detail and non_field_errors.
        for (key in listOf("current_password", "new_password", "detail", "non_field_errors")) {
            if (obj.has(key)) {
                val v = obj.get(key)
                // A string is used as is, a non-empty array is joined with "; ", and any other
                // value is converted with toString; for {"new_password":["a","b"]} the result is
                // "a; b".
                val s = when (v) {
                    is String -> v
                    is JSONArray -> if (v.length() > 0)
                        (0 until v.length()).joinToString("; ") { v.getString(it) } else null
                    else -> v.toString()
                }
                // An empty array or blank string does not end the search; for
                // {"current_password":[],"detail":"x"} the result is "x".
                if (!s.isNullOrBlank()) return s
            }
        }
        null
    } catch (_: Exception) {
        // Any failure, such as a non-JSON body or a top-level array, which the JSONObject
        // constructor rejects, yields null instead of throwing.
        null
    }
}
