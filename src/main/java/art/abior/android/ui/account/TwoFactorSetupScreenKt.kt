/*
 * Drives a two-step dialog that turns two-factor authentication on or off. In the password step,
 * the server is asked for a challenge id, and in the OTP step that id is sent with a six-digit
 * code. DialogCard only draws the step given by its mode and values and reports edits, submit and
 * dismiss through callbacks, keeping no state itself. submitTwoFactorAction reads and writes the
 * shared MutableState holders, calls AbiorApi on Dispatchers.IO, and moves dialogMode from a
 * password step to its OTP step, then to Closed on success. A finished flow calls refreshStatus so
 * the enabled flag, enabled time and trusted devices match the server.
 */
package art.abior.android.ui.account

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.TrustedDeviceDto
import art.abior.android.data.model.TwoFactorChallengeOtpRequest
import art.abior.android.data.model.TwoFactorPasswordRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** A one-time code is exactly six digits, as typed in the OTP step. */
private val OTP_REGEX = Regex("\\d{6}")

/**
 * Stateless card for one dialog step whose caller owns every value. With Closed it still renders,
 * with an empty title, the code field and the Desactivar label.
 */
@Composable
private fun DialogCard(
    modifier: Modifier = Modifier,
    mode: DialogMode,
    password: String,
    onPasswordChange: (String) -> Unit,
    code: String,
    onCodeChange: (String) -> Unit,
    errorMessage: String?,
    busy: Boolean,
    onDismiss: () -> Unit,
    onSubmit: () -> Unit
) {
    // Both password modes share the password field, and the two OTP modes share the code field and
    // the six-digit check.
    val isPasswordStep = mode == DialogMode.EnablePassword || mode == DialogMode.DisablePassword
    val title = when (mode) {
        DialogMode.EnablePassword -> "Activar 2FA - Paso 1"
        DialogMode.EnableOtp -> "Activar 2FA - Paso 2"
        DialogMode.DisablePassword -> "Desactivar 2FA - Paso 1"
        DialogMode.DisableOtp -> "Desactivar 2FA - Paso 2"
        DialogMode.Closed -> ""
    }
    // Only EnableOtp gets Activar among the non-password modes, so DisableOtp and Closed both fall
    // through to Desactivar.
    val actionLabel = if (isPasswordStep) {
        if (mode == DialogMode.EnablePassword) "Continuar" else "Seguir"
    } else {
        if (mode == DialogMode.EnableOtp) "Activar" else "Desactivar"
    }
    // Submit is allowed once the password has at least 8 characters, or the trimmed code is
    // exactly six digits. For example, 1234567 as a password passes, while 12345 as a code does
    // not.
    val enabled = if (isPasswordStep) password.length >= 8 else OTP_REGEX.matches(code.trim())

    Card(
        modifier = modifier,
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant)
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Text(
                text = title,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold
            )
            if (isPasswordStep) {
                // The password field is masked and locked while a request runs, so the value being
                // sent cannot change mid-request.
                OutlinedTextField(
                    value = password,
                    onValueChange = onPasswordChange,
                    label = { Text("Contraseña") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy,
                    visualTransformation = PasswordVisualTransformation()
                )
            } else {
                OutlinedTextField(
                    value = code,
                    onValueChange = { value ->
                        onCodeChange(value.filter { it in '0'..'9' }.take(6))
                    },
                    label = { Text("Código OTP") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy
                )
            }
            // A null or blank message hides the error line entirely.
            if (!errorMessage.isNullOrBlank()) {
                Text(text = errorMessage, color = MaterialTheme.colorScheme.error)
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Button(
                    onClick = onSubmit,
                    enabled = enabled && !busy
                ) {
                    // While busy, the spinner replaces the label and both buttons are disabled, so
                    // no second submit or dismiss happens until submitTwoFactorAction clears busy
                    // in its finally block.
                    if (busy) {
                        CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                    } else {
                        Text(actionLabel)
                    }
                }
                TextButton(onClick = onDismiss, enabled = !busy) {
                    Text("Cancelar")
                }
            }
        }
    }
}

/**
 * Runs the request for whichever step dialogMode holds when called and updates the shared states
 * in place. Clearing errorMessage first keeps an old error from outliving a new attempt, and
 * because busy is lowered in finally, it drops on success, on each early return and on any
 * exception.
 */
private suspend fun submitTwoFactorAction(
    context: Context,
    busy: androidx.compose.runtime.MutableState<Boolean>,
    errorMessage: androidx.compose.runtime.MutableState<String?>,
    dialogMode: androidx.compose.runtime.MutableState<DialogMode>,
    api: AbiorApi,
    password: androidx.compose.runtime.MutableState<String>,
    pendingChallengeId: androidx.compose.runtime.MutableState<String?>,
    code: androidx.compose.runtime.MutableState<String>,
    statusLoading: androidx.compose.runtime.MutableState<Boolean>,
    enabled: androidx.compose.runtime.MutableState<Boolean>,
    enabledAt: androidx.compose.runtime.MutableState<String?>,
    devices: androidx.compose.runtime.MutableState<List<TrustedDeviceDto>>
) {
    busy.value = true
    errorMessage.value = null

    try {
        when (dialogMode.value) {
            DialogMode.EnablePassword -> {
                // withContext moves only the blocking call to the IO dispatcher, so the state
                // writes that follow happen back on the caller's context.
                val response = withContext(Dispatchers.IO) {
                    api.setupTwoFactorEnable(TwoFactorPasswordRequest(password = password.value))
                }
                if (!response.isSuccessful) {
                    // The text parsed from the error body is shown when parseError gives one, and
                    // the fixed fallback only when it gives null. The dialog stays on the password
                    // step for another try.
                    errorMessage.value = parseError(response.errorBody()?.string()) ?: "Password incorrecto"
                    return
                }
                // The challenge id is kept for the OTP request. A missing body stores null, which
                // makes the next step return without sending anything.
                pendingChallengeId.value = response.body()?.challengeId
                // Clears any code left from an earlier attempt before the OTP field appears.
                code.value = ""
                dialogMode.value = DialogMode.EnableOtp
            }

            DialogMode.EnableOtp -> {
                // Without a challenge id no request is made and no error is set, though finally
                // still lowers busy.
                val challengeId = pendingChallengeId.value ?: return
                val response = withContext(Dispatchers.IO) {
                    api.enableTwoFactor(
                        TwoFactorChallengeOtpRequest(
                            challengeId = challengeId,
                            code = code.value.trim()
                        )
                    )
                }
                if (!response.isSuccessful) {
                    // A rejected code is emptied for a fresh entry, while the challenge id is kept
                    // so the same challenge can be retried.
                    code.value = ""
                    errorMessage.value = parseError(response.errorBody()?.string()) ?: "Codigo invalido"
                    return
                }
                // Closing the dialog and wiping password, code and challenge id happen before the
                // status reload, so none of them stay in state while it runs.
                dialogMode.value = DialogMode.Closed
                password.value = ""
                code.value = ""
                pendingChallengeId.value = null
                // refreshStatus swallows its own errors, so the toast below appears after the
                // reload ends whether or not it succeeded.
                refreshStatus(statusLoading, api, enabled, enabledAt, devices)
                Toast.makeText(context, "2FA activada", Toast.LENGTH_SHORT).show()
            }

            DialogMode.DisablePassword -> {
                val response = withContext(Dispatchers.IO) {
                    api.setupTwoFactorDisable(TwoFactorPasswordRequest(password = password.value))
                }
                if (!response.isSuccessful) {
                    errorMessage.value = parseError(response.errorBody()?.string()) ?: "Password incorrecto"
                    return
                }
                // Same hand-off as the enable branch, with the id feeding the disable OTP request.
                pendingChallengeId.value = response.body()?.challengeId
                code.value = ""
                dialogMode.value = DialogMode.DisableOtp
            }

            DialogMode.DisableOtp -> {
                val challengeId = pendingChallengeId.value ?: return
                val response = withContext(Dispatchers.IO) {
                    api.disableTwoFactor(
                        TwoFactorChallengeOtpRequest(
                            challengeId = challengeId,
                            code = code.value.trim()
                        )
                    )
                }
                if (!response.isSuccessful) {
                    code.value = ""
                    errorMessage.value = parseError(response.errorBody()?.string()) ?: "Codigo invalido"
                    return
                }
                // Mirrors the enable success path: close, wipe the entered values, reload status,
                // then confirm with a toast.
                dialogMode.value = DialogMode.Closed
                password.value = ""
                code.value = ""
                pendingChallengeId.value = null
                refreshStatus(statusLoading, api, enabled, enabledAt, devices)
                Toast.makeText(context, "2FA desactivada", Toast.LENGTH_SHORT).show()
            }

            // Closed makes no request, but busy still rises and falls around it.
            DialogMode.Closed -> Unit
        }
    } catch (e: Exception) {
        // Any exception from a call becomes the dialog error, and one without a message shows the
        // generic text.
        errorMessage.value = e.message ?: "Error inesperado"
    } finally {
        busy.value = false
    }
}

/**
 * Reloads the 2FA status with the no-cache directive into the given states; statusLoading is
 * lowered on every path, and a failed request keeps the old values.
 */
internal suspend fun refreshStatus(
    statusLoading: androidx.compose.runtime.MutableState<Boolean>,
    api: AbiorApi,
    enabled: androidx.compose.runtime.MutableState<Boolean>,
    enabledAt: androidx.compose.runtime.MutableState<String?>,
    devices: androidx.compose.runtime.MutableState<List<TrustedDeviceDto>>
) {
    statusLoading.value = true
    try {
        val r = withContext(Dispatchers.IO) { api.get2faStatus("no-cache") }
        if (r.isSuccessful) {
            val body = r.body()
            // A successful response with no body reads as disabled, with no time and no devices,
            // because == true and orEmpty turn null into false and an empty list.
            enabled.value = body?.enabled == true
            enabledAt.value = body?.enabledAt
            devices.value = body?.trustedDevices.orEmpty()
        }
    } catch (_: Exception) {
    } finally {
        statusLoading.value = false
    }
}
