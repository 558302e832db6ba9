/*
 * Renders an account-registration form and sends it to the backend. Each input lives in its own
 * remembered state, and every recomposition recomputes the validation flags from those values. The
 * flags both mark individual fields and decide canSubmit, which enables the button. Tapping it
 * runs submit, which posts the values through ApiClient on the IO dispatcher and then either calls
 * onRegistered or turns the error body into a toast message with parseRegisterError. RegField
 * gives every text input the same look and behaviour.
 */
package art.abior.android.ui.auth

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import art.abior.android.data.api.ApiClient
import art.abior.android.ui.shared.AbiorTopBar
import art.abior.android.ui.shared.NotificationBellAuto
import art.abior.android.ui.theme.Abior

import com.google.gson.JsonParser

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Alta de cuenta: nombre, apellidos, email y contrasena x2.
 */
@Composable
fun RegisterScreen(
    onBack: () -> Unit = {},
    onRegistered: () -> Unit = {},
    onLogoClick: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // Used only for the Toasts shown from submit, so it is one of the keys of that remembered
    // lambda.
    val context = LocalContext.current
    // Tied to this composable's lifetime, so a pending request coroutine is cancelled when the
    // screen leaves the composition.
    val scope = rememberCoroutineScope()

    var nombre by remember { mutableStateOf("") }
    var apellidos by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var passwordConfirm by remember { mutableStateOf("") }
    // True while a request is in flight; it feeds canSubmit, which disables the button and so
    // blocks a second request until the first one ends.
    var isSubmitting by remember { mutableStateOf(false) }

    // A blank check, so a name made only of spaces fails: "  " counts as missing.
    val nombreError = nombre.isBlank()
    val apellidosError = apellidos.isBlank()
    // A loose check: "a@" passes and "ab" fails. It runs on the untrimmed text, which is trimmed
    // only when sent.
    val emailError = email.isBlank() || !email.contains("@")
    // Counts raw characters, spaces included: "1234567" (7) fails and "12345678" passes.
    val passwordError = password.length < 8
    // An empty confirmation never counts as a mismatch, but canSubmit still requires the
    // confirmation to equal the password.
    val passwordMismatch = passwordConfirm.isNotBlank() && passwordConfirm != password
    // isSubmitting is tested first, so the button stays disabled during a request even when every
    // field is valid.
    val canSubmit = !isSubmitting && !nombreError && !apellidosError &&
        !emailError && !passwordError && passwordConfirm == password

    // canSubmit is a plain Boolean captured by value, so it is a key and the lambda is rebuilt
    // whenever validity changes. The field values are read through their state delegates, so the
    // request uses whatever the fields hold at tap time.
    val submit: () -> Unit = remember(canSubmit, context, scope, onRegistered) {
        {
            // Rechecks validity at call time and shows a hint instead of sending.
            if (!canSubmit) {
                Toast.makeText(context, "Revisa los campos marcados", Toast.LENGTH_SHORT).show()
            } else {
                // Set before the coroutine starts, so the next recomposition already shows the
                // button disabled with the spinner.
                isSubmitting = true
                scope.launch {
                    try {
                        // Name, surnames and email are trimmed, while the password is sent exactly
                        // as typed.
                        val body = mapOf(
                            "nombre" to nombre.trim(),
                            "apellidos" to apellidos.trim(),
                            "email" to email.trim(),
                            "password" to password,
                        )
                        // Only the network call runs on the IO dispatcher. Execution then returns
                        // to the scope's dispatcher, so the Toasts and onRegistered run there.
                        val resp = withContext(Dispatchers.IO) { ApiClient.api.register(body) }
                        if (resp.isSuccessful) {
                            Toast.makeText(context, "Cuenta creada", Toast.LENGTH_SHORT).show()
                            // What follows a successful registration, such as leaving this screen,
                            // is up to the caller.
                            onRegistered()
                        } else {
                            // errorBody may be null, and parseRegisterError then falls back to the
                            // HTTP code.
                            val msg = parseRegisterError(resp.errorBody()?.string(), resp.code())
                            Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
                        }
                    } catch (e: Exception) {
                        // Any exception from the request or from reading the error body ends here,
                        // and its message is shown as it is.
                        Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_LONG).show()
                    }
                    // Reached after success, an HTTP failure or a caught exception alike, which
                    // re-enables the button through canSubmit.
                    isSubmitting = false
                }
            }
        }
    }

    // Outer column: the top bar stays at the top and the form column below takes the remaining
    // height.
    Column(
        modifier = modifier.fillMaxSize().background(Abior.bgPrimary),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The title takes the free width with weight(1f), which pushes the notification bell to
        // the end of the bar.
        AbiorTopBar(
            onLogoClick = onLogoClick,
            content = {
                IconButton(onClick = onBack) {
                    Icon(
                        imageVector = Icons.Default.ChevronLeft,
                        contentDescription = "Volver",
                        tint = Abior.textPrimary,
                        modifier = Modifier.size(28.dp),
                    )
                }
                Text(
                    text = "Crear cuenta",
                    color = Abior.textPrimary,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.weight(1f),
                )
                NotificationBellAuto()
            },
        )

        // weight(1f) keeps the top bar fixed while this column scrolls vertically, so every field
        // stays reachable when the height is short.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "Datos personales",
                color = Abior.textMuted,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                letterSpacing = 0.6.sp,
            )
            // Errors show only once the field holds text. An empty name is still invalid for
            // canSubmit but is not marked, while "  " shows "Requerido".
            RegField(
                value = nombre, onValueChange = { nombre = it },
                label = "Nombre *",
                isError = nombreError && nombre.isNotEmpty(),
                supportingText = if (nombreError && nombre.isNotEmpty()) "Requerido" else null,
            )
            RegField(
                value = apellidos, onValueChange = { apellidos = it },
                label = "Apellidos *",
                isError = apellidosError && apellidos.isNotEmpty(),
                supportingText = if (apellidosError && apellidos.isNotEmpty()) "Requerido" else null,
            )

            Spacer(Modifier.height(8.dp))
            Text(
                text = "Acceso",
                color = Abior.textMuted,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                letterSpacing = 0.6.sp,
            )
            // Same rule: the email error appears only after typing, so "ana" shows "Email
            // invalido".
            RegField(
                value = email, onValueChange = { email = it },
                label = "Email *",
                isError = email.isNotEmpty() && emailError,
                supportingText = if (email.isNotEmpty() && emailError) "Email invalido" else null,
                keyboardType = KeyboardType.Email,
            )
            RegField(
                value = password, onValueChange = { password = it },
                label = "Contrasena *",
                isError = password.isNotEmpty() && passwordError,
                supportingText = if (password.isNotEmpty() && passwordError) "Minimo 8 caracteres" else null,
                keyboardType = KeyboardType.Password,
                isPassword = true,
            )
            // Marked only from passwordMismatch, so an empty confirmation is never shown as an
            // error.
            RegField(
                value = passwordConfirm, onValueChange = { passwordConfirm = it },
                label = "Confirmar contrasena *",
                isError = passwordMismatch,
                supportingText = if (passwordMismatch) "Las contrasenas no coinciden" else null,
                keyboardType = KeyboardType.Password,
                isPassword = true,
            )

            Spacer(Modifier.height(16.dp))
            // Disabled whenever canSubmit is false, which includes the time a request is pending.
            Button(
                onClick = submit,
                enabled = canSubmit,
                modifier = Modifier.fillMaxWidth().height(48.dp),
                shape = RoundedCornerShape(24.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Abior.accentPrimary),
            ) {
                // The spinner sits before the label while a request is pending.
                if (isSubmitting) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        color = Color.White, strokeWidth = 2.dp,
                    )
                    Spacer(Modifier.width(8.dp))
                }
                Text("Registrarme", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            }
            Spacer(Modifier.height(24.dp))
        }
    }
}

/**
 * Single-line outlined field shared by every input. Supporting text is drawn only when it is
 * non-null, and isPassword masks the characters. keyboardType only picks the soft keyboard layout
 * and validates nothing.
 */
@Composable
private fun RegField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    isError: Boolean = false,
    supportingText: String? = null,
    keyboardType: KeyboardType = KeyboardType.Text,
    isPassword: Boolean = false,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label, fontSize = 13.sp) },
        modifier = modifier.fillMaxWidth(),
        singleLine = true,
        isError = isError,
        supportingText = supportingText?.let { { Text(it, fontSize = 11.sp) } },
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        shape = RoundedCornerShape(10.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = Abior.textPrimary,
            unfocusedTextColor = Abior.textPrimary,
            focusedBorderColor = Abior.accentPrimary,
            unfocusedBorderColor = Abior.borderDefault,
            errorBorderColor = Color(0xFFE53935),
            cursorColor = Abior.accentPrimary,
            focusedLabelColor = Abior.accentPrimary,
            unfocusedLabelColor = Abior.textMuted,
        ),
    )
}

/**
 * Parsea bodies de error del backend de registro. Intenta extraer
 * `{"error": "..."}` o `{"detail": "..."}` directo; si no, junta los
 * `field: msg` en un solo string. Fallback: body crudo (truncado).
 */
private fun parseRegisterError(errorBody: String?, code: Int): String {
    // An empty or missing body gives, for example, "Error HTTP 500".
    if (errorBody.isNullOrBlank()) return "Error HTTP $code"
    return try {
        // A body that is not a JSON object, such as plain text or an array, throws here and falls
        // through to the raw-body fallback.
        val json = JsonParser.parseString(errorBody).asJsonObject
        // "error" wins over "detail". A value that is not a primitive makes asString throw, which
        // also lands in the fallback.
        if (json.has("error")) return json.get("error").asString
        if (json.has("detail")) return json.get("detail").asString
        val parts = mutableListOf<String>()
        // Field-keyed bodies such as {"email":["ya existe"],"password":["muy corta"]} become
        // "email: ya existe · password: muy corta".
        for (key in json.keySet()) {
            val v = json.get(key)
            // Only the first message of each array is kept. Other values use toString, so a plain
            // string keeps its JSON quotes and an empty array prints [].
            val msg = if (v.isJsonArray && v.asJsonArray.size() > 0) v.asJsonArray[0].asString
                      else v.toString()
            parts.add("$key: $msg")
        }
        // An empty object {} yields no parts, so the message falls back to the HTTP code.
        parts.joinToString(" · ").ifEmpty { "Error HTTP $code" }
    } catch (_: Exception) {
        // The raw body, cut to its first 200 characters.
        errorBody.take(200)
    }
}
