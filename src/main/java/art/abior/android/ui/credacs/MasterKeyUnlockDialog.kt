/*
 * Asks for the master packkey and unlocks the encrypted session, calling onUnlocked on success or
 * showing the manager's error message. The typed key is kept in one string state, turned into a
 * char array only for the unlock call, and cleared after success. While the call runs, loading
 * disables the field, both buttons and outside dismissal.
 */
package art.abior.android.ui.credacs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import art.abior.android.crypto.MasterKeyManager
import kotlinx.coroutines.launch

/**
 * Pide la master packkey y desbloquea la sesion cifrada con [MasterKeyManager.unlock].
 * [contextoDescripcion] completa la frase "Teclea tu master packkey ...".
 */
@Composable
fun MasterKeyUnlockDialog(
    contextoDescripcion: String,
    onDismiss: () -> Unit,
    onUnlocked: () -> Unit,
) {
    var packkey by remember { mutableStateOf("") }
    var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    AlertDialog(
        onDismissRequest = { if (!loading) onDismiss() },
        title = { Text("Desbloquea tu sesion cifrada", fontWeight = FontWeight.Bold) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Teclea tu master packkey $contextoDescripcion.", style = MaterialTheme.typography.bodyMedium)
                OutlinedTextField(
                    value = packkey,
                    onValueChange = { packkey = it; error = null },
                    label = { Text("Master packkey") },
                    visualTransformation = PasswordVisualTransformation(),
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !loading,
                )
                error?.let {
                    Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    loading = true
                    error = null
                    scope.launch {
                        // unlock is awaited in the dialog's scope. loading is reset before the
                        // result is checked, so both outcomes re-enable the controls.
                        val result = MasterKeyManager.unlock(packkey.toCharArray())
                        loading = false
                        when (result) {
                            is MasterKeyManager.Result.Success -> {
                                // The key is cleared from state before onUnlocked. After an error
                                // it is kept so the user can try again.
                                packkey = ""
                                onUnlocked()
                            }
                            is MasterKeyManager.Result.Error -> error = result.message
                        }
                    }
                },
                enabled = !loading && packkey.isNotEmpty(),
            ) {
                // The spinner replaces the label while unlocking; the button is disabled during
                // that time anyway.
                if (loading) CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                else Text("Desbloquear")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !loading) { Text("Cancelar") }
        },
    )
}
