/*
 * Loads this account's published chat key once, then shows one of four panels in a fixed order of
 * precedence: a spinner until the lookup answers, the just-created key with its words and save
 * buttons, the creation form when the server has no key, or the unlock and recover form when a key
 * source exists. Creation passes the passphrase and a set of MutableState holders to
 * submitChatKey, which fills the pending file texts, the words and the flags. Unlocking reads an
 * opened .aciff or the published key, converted by publishedKeyAsAciff, and runs
 * submitRecoveryResult on the IO dispatcher. Files are saved and opened through document launchers
 * registered during composition.
 */
package art.abior.android.ui.security

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.e2ee.AciffFile
import art.abior.android.data.e2ee.ChatKeySession
import art.abior.android.data.e2ee.ChatMasterKey
import art.abior.android.data.e2ee.RecoveryFlow
import art.abior.android.ui.settings.Mode
import art.abior.android.ui.settings.fetchMyChatKey
import art.abior.android.ui.settings.submitChatKey
import art.abior.android.ui.settings.submitRecoveryResult
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Mi cuenta → "Cifrado E2E del chat": this account's chat keypair. Without one, it is created under
 * a passphrase (generated here, or the user's own) and a 24-word recovery code, published, and its
 * .aciff backup, passphrase and recovery words offered as files to keep. With one, this device
 * unlocks the published key with the passphrase, or recovers it from a .aciff backup with the
 * passphrase or the 24 words, optionally under a new passphrase (the words always ask for one).
 */
@Composable
fun SecurityScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Until this turns true, the when below shows only the spinner. The lookup's failure path
    // never sets it, so on failure the spinner stays up with the error text under it.
    var loaded by remember { mutableStateOf(false) }
    // The raw JSON body of the key lookup. It stays null when the server answers with a
    // non-success status, which the screen reads as "no key yet".
    var serverKey by remember { mutableStateOf<Map<String, Any?>?>(null) }
    // This is kept as a MutableState object rather than a delegated var because the object itself
    // is handed to submitChatKey.
    val hasKey = remember { mutableStateOf(false) }
    val mode = remember { mutableStateOf(Mode.Generate) }
    // This is remembered without keys, so every recomposition shows and submits the same generated
    // passphrase. A new one is made only when the screen re-enters composition.
    val generatedPassphrase = remember { ChatMasterKey.generateStrongPassphrase() }
    var customPassphrase by remember { mutableStateOf("") }
    // The three pending texts are filled by submitChatKey. Each one shows its save button only
    // while it is non-null.
    val pendingPassphraseTxt = remember { mutableStateOf<String?>(null) }
    val pendingAciff = remember { mutableStateOf<String?>(null) }
    val pendingRecoveryTxt = remember { mutableStateOf<String?>(null) }
    // Once this is non-null the "created" panel wins over every other branch except the initial
    // spinner.
    val recoveryWords = remember { mutableStateOf<List<String>?>(null) }
    val success = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val submitting = remember { mutableStateOf(false) }
    // A backup opened from a file takes precedence over the published key as the source to unlock.
    var aciff by remember { mutableStateOf<AciffFile.AciffData?>(null) }
    val recoveryMode = remember { mutableStateOf(RecoveryFlow.Mode.PASSPHRASE) }
    val recoveryPassphrase = remember { mutableStateOf("") }
    val recoveryWordsInput = remember { mutableStateOf("") }
    val recoveryNewPassphrase = remember { mutableStateOf("") }
    var recovered by remember { mutableStateOf<RecoveryFlow.Result?>(null) }
    // The screen starts as unlocked when ChatKeySession already holds a private key in memory.
    var unlocked by remember { mutableStateOf(ChatKeySession.getPrivateKey() != null) }

    // This runs once per entry into the screen. A thrown exception and a 5xx status both show the
    // retry message and return before loaded is set.
    LaunchedEffect(Unit) {
        val response = runCatching { withContext(Dispatchers.IO) { fetchMyChatKey() } }.getOrNull()
        if (response == null || response.code() >= 500) {
            error.value = "No se pudo consultar tu clave del chat. Vuelve a intentarlo."
            return@LaunchedEffect
        }
        // Any other status is accepted. For example, a 404 is not successful, so serverKey stays
        // null, hasKey becomes false and the creation form is shown.
        serverKey = response.takeIf { it.isSuccessful }?.body()
        hasKey.value = serverKey != null
        loaded = true
    }

    // The save contract only carries a file name, so the text to write waits here until the picker
    // returns.
    var toSave by remember { mutableStateOf<String?>(null) }
    // If the user cancels, the uri is null and nothing is written. A null stream or a write error
    // ends up in the error text.
    val saveLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("text/plain")) { uri ->
        val text = toSave
        if (uri != null && text != null) {
            runCatching { context.contentResolver.openOutputStream(uri)!!.use { it.write(text.toByteArray()) } }
                .onFailure { error.value = "No se pudo guardar el archivo: ${it.message}" }
        }
    }
    // toSave must be set before launching, because the result callback reads it when the picker
    // returns.
    fun save(text: String, fileName: String) {
        toSave = text
        saveLauncher.launch(fileName)
    }
    // The whole file is read as text and parsed. On success the backup becomes the unlock source
    // and any old error is cleared. Any failure (no stream, read, parse) shows the "not a valid
    // backup" message and keeps the previous backup.
    val openLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) {
            runCatching { AciffFile.parse(context.contentResolver.openInputStream(uri)!!.bufferedReader().use { it.readText() }) }
                .onSuccess { aciff = it; error.value = null }
                .onFailure { error.value = "El archivo no es un respaldo .aciff valido." }
        }
    }

    Column(Modifier.fillMaxSize().background(Abior.bgPrimary)) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack, content = ComposableSingletonsSecurityScreenKt.backArrowIcon)
            Text("Cifrado E2E del chat", color = Abior.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
        }
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            val words = recoveryWords.value
            // publishedKeyAsAciff returns null when a required field is missing. In that case a
            // key exists but no branch below matches, and only the spinner and error lines render.
            val source = aciff ?: serverKey?.let(::publishedKeyAsAciff)
            // Order matters: words are checked before hasKey, so after creation the created panel
            // shows whatever hasKey holds.
            when {
                !loaded -> CircularProgressIndicator()
                words != null -> {
                    Text("Clave del chat creada", color = Abior.textPrimary, fontWeight = FontWeight.SemiBold)
                    // Only a generated passphrase is echoed back. A custom one is never displayed.
                    if (mode.value == Mode.Generate) Muted("Tu passphrase: $generatedPassphrase")
                    Muted("Palabras de recuperacion: ${words.joinToString(" ")}")
                    Muted("Guarda estos archivos en lugares distintos; sin ellos no podras recuperar tus mensajes.")
                    pendingAciff.value?.let { TextButton(onClick = { save(it, "abior-chat.aciff") }) { Text("Guardar respaldo .aciff") } }
                    pendingPassphraseTxt.value?.let { TextButton(onClick = { save(it, "abior-chat-passphrase.txt") }) { Text("Guardar passphrase") } }
                    pendingRecoveryTxt.value?.let { TextButton(onClick = { save(it, "abior-chat-recovery.txt") }) { Text("Guardar palabras") } }
                }
                !hasKey.value -> {
                    Muted("Crea la clave de cifrado de tus chats. La protege una passphrase y un codigo de 24 palabras.")
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        FilterChip(selected = mode.value == Mode.Generate, onClick = { mode.value = Mode.Generate }, label = { Text("Generar passphrase") })
                        FilterChip(selected = mode.value == Mode.Custom, onClick = { mode.value = Mode.Custom }, label = { Text("Mi passphrase") })
                    }
                    if (mode.value == Mode.Generate) Muted("Passphrase: $generatedPassphrase")
                    else {
                        Secret("Passphrase", customPassphrase) { customPassphrase = it }
                        // The hint appears only once something is typed. The button below stays
                        // disabled either way until the passphrase is acceptable.
                        if (customPassphrase.isNotEmpty() && !ChatMasterKey.isPassphraseAcceptable(customPassphrase)) {
                            Muted("Al menos 12 caracteres de dos tipos (minusculas, mayusculas, digitos, simbolos).")
                        }
                    }
                    // active is the passphrase the selected chip points to. It is both what the
                    // enable check tests and what is submitted.
                    val active = if (mode.value == Mode.Generate) generatedPassphrase else customPassphrase
                    Button(
                        onClick = {
                            submitting.value = true
                            error.value = null
                            scope.launch {
                                // The holders are passed by reference, so submitChatKey sets the
                                // words, the pending texts, success, hasKey and error directly.
                                // After it returns, unlocked follows success.
                                submitChatKey(active, context, mode, pendingPassphraseTxt, pendingAciff, pendingRecoveryTxt,
                                    recoveryWords, success, hasKey, error, submitting)
                                unlocked = success.value
                            }
                        },
                        enabled = !submitting.value && ChatMasterKey.isPassphraseAcceptable(active),
                    ) { Text("Crear clave del chat") }
                }
                source != null -> {
                    (serverKey?.get("fingerprint_sha256") as? String)?.let { Muted("Huella: $it") }
                    recovered?.let { Text("Clave recuperada (version ${it.keyVersion})", color = Abior.accentPrimary) }
                    Text(
                        if (unlocked) "Desbloqueada en este dispositivo" else "Bloqueada en este dispositivo",
                        color = Abior.textPrimary, fontWeight = FontWeight.SemiBold,
                    )
                    Muted(if (aciff != null) "Respaldo .aciff abierto." else "Desbloquea tu clave publicada o recuperala de un respaldo .aciff.")
                    TextButton(onClick = { openLauncher.launch(arrayOf("*/*")) }) { Text("Abrir respaldo .aciff") }
                    // The 24-word option is offered only when the source carries a recovery salt.
                    // publishedKeyAsAciff always sets that salt to null, so recovering with words
                    // requires an opened backup.
                    if (source.recoverySaltB64 != null) {
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            FilterChip(selected = recoveryMode.value == RecoveryFlow.Mode.PASSPHRASE,
                                onClick = { recoveryMode.value = RecoveryFlow.Mode.PASSPHRASE }, label = { Text("Passphrase") })
                            FilterChip(selected = recoveryMode.value == RecoveryFlow.Mode.RECOVERY_WORDS,
                                onClick = { recoveryMode.value = RecoveryFlow.Mode.RECOVERY_WORDS }, label = { Text("24 palabras") })
                        }
                    }
                    // Both conditions are needed. If the mode was left on RECOVERY_WORDS and the
                    // source then becomes the published key, the passphrase field is shown
                    // instead.
                    val byWords = recoveryMode.value == RecoveryFlow.Mode.RECOVERY_WORDS && source.recoverySaltB64 != null
                    if (byWords) {
                        OutlinedTextField(recoveryWordsInput.value, { recoveryWordsInput.value = it }, label = { Text("24 palabras") },
                            modifier = Modifier.fillMaxWidth())
                    } else {
                        Secret("Passphrase", recoveryPassphrase.value) { recoveryPassphrase.value = it }
                    }
                    // The label marks the new passphrase as required for words and optional for a
                    // passphrase unlock. What is passed on is only whether it is non-blank.
                    Secret(if (byWords) "Nueva passphrase" else "Nueva passphrase (opcional)", recoveryNewPassphrase.value) { recoveryNewPassphrase.value = it }
                    Button(
                        onClick = {
                            if (!byWords) recoveryMode.value = RecoveryFlow.Mode.PASSPHRASE
                            submitting.value = true
                            error.value = null
                            scope.launch {
                                try {
                                    // On success the result's keyVersion is shown, the key counts
                                    // as unlocked, and the opened backup is dropped so the source
                                    // falls back to the published key. Any exception's message, or
                                    // its class name, becomes the error. The finally block always
                                    // re-enables the button.
                                    recovered = withContext(Dispatchers.IO) {
                                        submitRecoveryResult(context, source, recoveryNewPassphrase.value.isNotBlank(), recoveryMode,
                                            recoveryPassphrase, recoveryWordsInput, recoveryNewPassphrase)
                                    }
                                    unlocked = true
                                    aciff = null
                                } catch (e: Exception) {
                                    error.value = e.message ?: e.javaClass.simpleName
                                } finally {
                                    submitting.value = false
                                }
                            }
                        },
                        enabled = !submitting.value,
                    ) { Text(if (byWords) "Recuperar" else "Desbloquear") }
                }
            }
            // These two lines sit outside the when, so they show under every panel, including a
            // failed initial load.
            if (submitting.value) CircularProgressIndicator()
            error.value?.let { Text(it, color = Abior.accentDanger, fontSize = 12.sp) }
        }
    }
}

/** The published key (as `chat/e2ee/me/key/` returns it) in the form [RecoveryFlow] unlocks. */
private fun publishedKeyAsAciff(key: Map<String, Any?>): AciffFile.AciffData? = runCatching {
    // Maps the server's snake_case fields. The casts with `as String` throw on a missing or
    // non-string value, which runCatching turns into null. Numbers are read through Number because
    // a parsed JSON number may be a Double, for example 600000.0 becomes 600000. A missing
    // key_version defaults to 1, kdf_iterations to 600_000 and created_at to the current time. The
    // recovery fields are null, so this source can only be unlocked with a passphrase.
    AciffFile.AciffData(
        userId = key["user"] as String,
        keyVersion = (key["key_version"] as? Number)?.toInt() ?: 1,
        iterations = (key["kdf_iterations"] as? Number)?.toInt() ?: 600_000,
        kdfSaltB64 = key["kdf_salt"] as String,
        recoverySaltB64 = null,
        passphraseEnvelopeIvB64 = key["private_key_envelope_iv"] as String,
        passphraseEnvelopeCiphertextB64 = key["private_key_envelope"] as String,
        recoveryEnvelopeIvB64 = null,
        recoveryEnvelopeCiphertextB64 = null,
        publicKeyPem = key["public_key_pem"] as String,
        createdAtIso = key["created_at"] as? String ?: AciffFile.nowIso(),
    )
}.getOrNull()

/**
 * The small muted text used for every hint and detail line on this screen.
 */
@Composable
private fun Muted(text: String) = Text(text, color = Abior.textMuted, fontSize = 13.sp)

/**
 * A full-width, single-line field whose characters are masked.
 */
@Composable
private fun Secret(label: String, value: String, onChange: (String) -> Unit) {
    OutlinedTextField(
        value = value, onValueChange = onChange, label = { Text(label) }, singleLine = true,
        visualTransformation = PasswordVisualTransformation(), modifier = Modifier.fillMaxWidth(),
    )
}
