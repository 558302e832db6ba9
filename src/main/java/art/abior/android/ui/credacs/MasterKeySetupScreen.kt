/*
 * Shows a scrollable screen that explains the master packkey, collects it twice and hands it to
 * MasterKeyManager.setup. The two text fields write into remembered state, and canSubmit is
 * recomputed from that state on every recomposition to gate both the button and submit(). submit()
 * sets loading and launches setup in the composition's coroutine scope. On Success it clears both
 * fields and calls onSetupComplete; on Error it shows the returned message. While loading is true,
 * the back button, both fields and the submit button are disabled, and ExplanationSection lays out
 * each titled block of help text.
 */
package art.abior.android.ui.credacs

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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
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
import art.abior.android.crypto.MasterKeyManager
import art.abior.android.ui.shared.AbiorTopBar
import art.abior.android.ui.shared.NotificationBellAuto
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.launch

/**
 * Pantalla single-step para crear la master packkey del usuario.
 *
 * Cuando termina, dispara onSetupComplete.
 */
@Composable
fun MasterKeySetupScreen(
    modifier: Modifier = Modifier,
    onBack: () -> Unit,
    onSetupComplete: () -> Unit,
) {
    // remember keeps these values across recompositions only, so they start over whenever the
    // screen leaves and re-enters composition.
    var packkey by remember { mutableStateOf("") }
    var packkey2 by remember { mutableStateOf("") }
    var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // Coroutines launched from this scope are cancelled when the composable leaves composition, so
    // a setup call in flight ends if the screen goes away.
    val scope = rememberCoroutineScope()

    // Derived fresh on each recomposition. For example, "abcdefgh" typed in both fields gives
    // true, while "abcdefg" (7 chars) gives false. Length counts Kotlin chars, not user-visible
    // symbols.
    val canSubmit = !loading &&
        packkey.length >= 8 &&
        packkey == packkey2

    // The guard repeats the button's enabled check, and because canSubmit includes !loading it
    // also blocks a second launch while a setup call is running.
    fun submit() {
        if (!canSubmit) return
        loading = true
        error = null
        scope.launch {
            // The key is passed as a new CharArray built from the field text, not as the String
            // itself.
            val result = MasterKeyManager.setup(packkey.toCharArray())
            // loading is reset before the branch, so both the success and error outcomes re-enable
            // the inputs and the button.
            loading = false
            when (result) {
                is MasterKeyManager.Result.Success -> {
                    // Both fields are emptied before leaving, so the key text does not stay in
                    // Compose state after a successful setup.
                    packkey = ""; packkey2 = ""
                    onSetupComplete()
                }
                is MasterKeyManager.Result.Error -> {
                    // The message stays visible until the user edits either field, because each
                    // onValueChange sets error back to null.
                    error = result.message
                }
            }
        }
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
    ) {
        AbiorTopBar {
            // Back is disabled while loading, so it cannot be pressed during a setup call.
            IconButton(onClick = onBack, enabled = !loading) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
            }
            Text(
                "Configura tu llave maestra",
                modifier = Modifier.weight(1f),
                color = Abior.textPrimary,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
            )
            NotificationBellAuto()
        }
        // weight(1f) gives this column all the height left under the top bar, and verticalScroll
        // lets the long explanation and the form scroll inside it.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Icon(Icons.Outlined.Lock, contentDescription = null, modifier = Modifier.size(32.dp), tint = MaterialTheme.colorScheme.primary)
                Text("Bienvenido a los Credacs cifrados", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
            }

            ExplanationSection(
                title = "¿Que es tu master packkey?",
                body = "Es UNA contrasena secreta que tu eliges. Vive SOLO en tu cabeza. Abior nunca la conoce ni puede recuperarla.",
            )
            ExplanationSection(
                title = "¿Para que sirve?",
                bullets = listOf(
                    "Cifra los Credacs que tu crees ANTES de enviarlos al servidor.",
                    "Descifra los Credacs que otros usuarios te compartan.",
                    "NO da acceso a los Credacs de otros usuarios — cada uno tiene la suya propia.",
                ),
            )
            ExplanationSection(
                title = "¿Como funciona?",
                bullets = listOf(
                    "La tecleas UNA vez por sesion.",
                    "Tu sesion queda activa 5 minutos.",
                    "Mientras este activa, puedes crear y ver tus Credacs sin volver a teclearla.",
                    "Tras 5 min de inactividad, se bloquea sola y debes teclearla de nuevo.",
                ),
            )

            // Advertencia antes de los campos de contraseña, con estilo diferenciado (errorContainer).
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                color = MaterialTheme.colorScheme.errorContainer,
            ) {
                // The warning text uses onErrorContainer so it stays readable on the
                // errorContainer background.
                Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Icon(Icons.Outlined.Warning, contentDescription = null, tint = MaterialTheme.colorScheme.onErrorContainer, modifier = Modifier.size(18.dp))
                        Text("Si la olvidas, pierdes tus Credacs para siempre.", fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onErrorContainer, style = MaterialTheme.typography.bodyMedium)
                    }
                    Text(
                        "Abior NO puede recuperarla: no hay backdoor ni \"olvide mi contrasena\". Elige una que des por perdida si perdieras el celular.",
                        color = MaterialTheme.colorScheme.onErrorContainer,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }

            HorizontalDivider()

            Text("Crea tu master packkey", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
            // An empty field is not flagged; the error state appears only once 1 to 7 chars are
            // typed. For example, 5 chars gives isError true, and 8 chars clears it.
            OutlinedTextField(
                value = packkey,
                onValueChange = { packkey = it; error = null },
                label = { },
                supportingText = if (packkey.isNotEmpty() && packkey.length < 8) ({}) else null,
                isError = packkey.isNotEmpty() && packkey.length < 8,
                visualTransformation = PasswordVisualTransformation(),
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
                enabled = !loading,
            )
            // The comparison is against the current packkey, so changing the first field later can
            // turn this field's error on or off without touching it.
            OutlinedTextField(
                value = packkey2,
                onValueChange = { packkey2 = it; error = null },
                label = { },
                supportingText = if (packkey2.isNotEmpty() && packkey2 != packkey) ({}) else null,
                isError = packkey2.isNotEmpty() && packkey2 != packkey,
                visualTransformation = PasswordVisualTransformation(),
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
                enabled = !loading,
            )

            // Shown only while error is non-null, which means after a failed setup and before the
            // next edit.
            error?.let {
                Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            }

            // The button's enabled state and submit() rely on the same canSubmit value computed
            // earlier in this recomposition.
            Button(
                onClick = { submit() },
                modifier = Modifier.fillMaxWidth(),
                enabled = canSubmit,
            ) {
                // The spinner replaces the label while loading, so the button keeps its place in
                // the layout during the call.
                if (loading) {
                    CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                } else {
                    Text("Crear mi master packkey")
                }
            }
            // The trailing spacer leaves room below the button at the end of the scroll.
            Spacer(Modifier.height(24.dp))
        }
    }
}

/**
 * Always draws the title. The body appears only when it is non-null, and each bullet adds one row,
 * so an empty list adds nothing. Callers pass either body or bullets, and both can appear
 * together.
 */
@Composable
private fun ExplanationSection(
    title: String,
    body: String? = null,
    bullets: List<String> = emptyList(),
) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(title, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
        body?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
        bullets.forEach { b ->
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("•", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodyMedium)
                // weight(1f) lets long bullet text wrap within the remaining width instead of
                // pushing past the row, keeping the dot aligned at the top.
                Text(b, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
            }
        }
    }
}
