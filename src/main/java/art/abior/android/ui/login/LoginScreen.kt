/*
 * Draws the sign-in screen as a thin view over LoginViewModel. Every field value, flag and error
 * is read from the view model and written back to it, and the only state kept here is whether the
 * password is shown. The view model's challengeId decides which step is drawn: the email and
 * password form, or the six-character code form. Its login, verify2fa, resend2fa and cancel2fa
 * methods are the only actions. The screen leaves through the loginSuccess flag rather than a
 * return value, and the private LoginField and LoginButton keep the inputs and main buttons of
 * both steps alike.
 */
package art.abior.android.ui.login

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.R
import art.abior.android.ui.theme.Abior

/**
 * Inicio de sesion: email y contrasena; cuando el servidor pide 2FA (challengeId no nulo) muestra el
 * paso del codigo de 6 digitos con verificar, reenviar y cancelar.
 */
@Composable
fun LoginScreen(
    viewModel: LoginViewModel,
    onLoginSuccess: () -> Unit,
    onCreateAccount: () -> Unit,
) {
    // Keyed on loginSuccess, the effect re-runs each time that flag changes and calls
    // onLoginSuccess only when it is true. A flag that is already true when the screen is first
    // composed navigates away at once, and a change back to false does nothing.
    LaunchedEffect(viewModel.loginSuccess) { if (viewModel.loginSuccess) onLoginSuccess() }

    // The column scrolls so the logo, the form and both 48 dp spacers stay reachable on screens
    // shorter than the content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Abior.bgPrimary)
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 28.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Spacer(Modifier.height(48.dp))
        Image(
            painter = painterResource(R.drawable.abior_logo),
            contentDescription = stringResource(R.string.cd_logo),
            modifier = Modifier.size(96.dp).clip(CircleShape),
            contentScale = ContentScale.Crop,
        )
        Spacer(Modifier.height(16.dp))
        Text(stringResource(R.string.app_name), color = Abior.textPrimary, fontSize = 28.sp, fontWeight = FontWeight.Bold)
        Text(stringResource(R.string.login_subtitle), color = Abior.textMuted, fontSize = 15.sp)
        Spacer(Modifier.height(28.dp))

        // A null challengeId means no second factor is pending, so the email and password step is
        // drawn. Any non-null id, whatever its value, replaces that whole step with the code step.
        if (viewModel.challengeId == null) {
            // Remembered inside this branch, so it is forgotten while the code step is shown:
            // returning to the form shows the password hidden again.
            var showPassword by remember { mutableStateOf(false) }
            // Each keystroke is written straight into the view model, which owns the text; the
            // field only mirrors it.
            LoginField(viewModel.email, { viewModel.email = it }, stringResource(R.string.login_email), KeyboardType.Email)
            Spacer(Modifier.height(12.dp))
            // The trailing button flips showPassword, which swaps PasswordVisualTransformation for
            // none. Only how the text is drawn changes, never the text itself. The icon and its
            // description show the action the next tap will take.
            LoginField(
                viewModel.password, { viewModel.password = it }, stringResource(R.string.login_password), KeyboardType.Password,
                visual = if (showPassword) VisualTransformation.None else PasswordVisualTransformation(),
                trailing = {
                    IconButton(onClick = { showPassword = !showPassword }) {
                        Icon(
                            if (showPassword) Icons.Outlined.VisibilityOff else Icons.Outlined.Visibility,
                            contentDescription = stringResource(if (showPassword) R.string.cd_hide_password else R.string.cd_show_password),
                            tint = Abior.textMuted,
                        )
                    }
                },
            )
            // The spacer sits inside let, so the 10 dp gap appears only together with a message;
            // with a null error the button follows the field after the usual 20 dp.
            viewModel.error?.let {
                Spacer(Modifier.height(10.dp))
                Text(it, color = Abior.accentDanger, fontSize = 13.sp)
            }
            Spacer(Modifier.height(20.dp))
            // While isLoading is true the button is disabled and shows a spinner, so login cannot
            // be started again while a request is running.
            LoginButton(stringResource(R.string.login_enter), viewModel.isLoading) { viewModel.login() }
            Spacer(Modifier.height(16.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.login_no_account), color = Abior.textMuted, fontSize = 14.sp)
                TextButton(onClick = onCreateAccount) {
                    Text(stringResource(R.string.login_register), color = Abior.accentPrimary, fontWeight = FontWeight.SemiBold)
                }
            }
        } else {
            Text("Verificacion en dos pasos", color = Abior.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(6.dp))
            Text("Ingresa el codigo de 6 digitos que te enviamos", color = Abior.textMuted, fontSize = 14.sp)
            Spacer(Modifier.height(16.dp))
            // Input longer than six characters is cut to its first six, e.g. a pasted "12345678"
            // is stored as "123456". Only the length is limited here; the Number keyboard type
            // just picks which soft keyboard opens.
            LoginField(viewModel.code, { viewModel.code = it.take(6) }, "Codigo", KeyboardType.Number)
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                // The checkbox writes rememberDevice to the view model, and this screen reads it
                // back only to draw the box.
                Checkbox(
                    checked = viewModel.rememberDevice,
                    onCheckedChange = { viewModel.rememberDevice = it },
                    colors = CheckboxDefaults.colors(checkedColor = Abior.accentPrimary),
                )
                Text("Recordar este dispositivo", color = Abior.textSecondary, fontSize = 14.sp)
            }
            // The code step shows its own twofaError, so an error message left from the password
            // step does not appear under the code field.
            viewModel.twofaError?.let { Text(it, color = Abior.accentDanger, fontSize = 13.sp) }
            Spacer(Modifier.height(16.dp))
            // Verificar shares isLoading with the first step's button, so it is locked the same
            // way while verify2fa runs; Reenviar and Cancelar below stay enabled in every state.
            LoginButton("Verificar", viewModel.isLoading) { viewModel.verify2fa() }
            Row {
                TextButton(onClick = { viewModel.resend2fa() }) { Text("Reenviar codigo", color = Abior.accentPrimary) }
                TextButton(onClick = { viewModel.cancel2fa() }) { Text(stringResource(R.string.action_cancel), color = Abior.textMuted) }
            }
        }
        Spacer(Modifier.height(48.dp))
    }
}

/**
 * Shared single-line outlined field for all three inputs. It keeps no state of its own, so value
 * and onValueChange must come from the caller, and keyboardType only chooses the soft keyboard; it
 * does not filter what is typed.
 */
@Composable
private fun LoginField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    keyboardType: KeyboardType,
    visual: VisualTransformation = VisualTransformation.None,
    trailing: (@Composable () -> Unit)? = null,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label, fontSize = 13.sp) },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
        visualTransformation = visual,
        trailingIcon = trailing,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        shape = RoundedCornerShape(10.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = Abior.textPrimary,
            unfocusedTextColor = Abior.textPrimary,
            focusedBorderColor = Abior.accentPrimary,
            unfocusedBorderColor = Abior.borderDefault,
            cursorColor = Abior.accentPrimary,
            focusedLabelColor = Abior.accentPrimary,
            unfocusedLabelColor = Abior.textMuted,
        ),
    )
}

/**
 * The fixed 50 dp height keeps the button the same size when the 18 dp spinner replaces the label,
 * and enabled follows !loading, so clicks are ignored while it spins.
 */
@Composable
private fun LoginButton(text: String, loading: Boolean, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        enabled = !loading,
        modifier = Modifier.fillMaxWidth().height(50.dp),
        shape = RoundedCornerShape(14.dp),
        colors = ButtonDefaults.buttonColors(containerColor = Abior.accentPrimary),
    ) {
        if (loading) {
            CircularProgressIndicator(modifier = Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
        } else {
            Text(text, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}
