/*
 * Shows a modal dialog asking the user to sign in or register. The caller controls visibility
 * through the visible flag.
 */
package art.abior.android.ui.shared

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import art.abior.android.ui.theme.Abior

/** Pide iniciar sesión o crear cuenta antes de una acción que la requiere. */
@Composable
fun AuthPromptDialog(
    visible: Boolean,
    onDismiss: () -> Unit,
    mensaje: String,
    submensaje: String,
    onLogin: () -> Unit,
    onRegister: () -> Unit,
) {
    // While hidden, nothing is composed at all.
    if (!visible) return
    // Each button first calls onDismiss and then its own action. Tapping outside only dismisses.
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = Abior.bgElevated,
        title = { Text(mensaje, color = Abior.textPrimary, fontWeight = FontWeight.SemiBold) },
        text = { Text(submensaje, color = Abior.textSecondary) },
        confirmButton = {
            TextButton(onClick = { onDismiss(); onLogin() }) {
                Text("Iniciar sesion", color = Abior.accentPrimary)
            }
        },
        dismissButton = {
            TextButton(onClick = { onDismiss(); onRegister() }) {
                Text("Crear cuenta", color = Abior.textSecondary)
            }
        },
    )
}
