package art.abior.android.ui.creation

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import art.abior.android.R
import art.abior.android.data.local.DraftStore
import art.abior.android.data.local.LocalConnectivityObserver
import art.abior.android.data.local.LocalPendingNotaStore
import art.abior.android.data.repository.CreationRepository
import art.abior.android.ui.pizarron.CanvasState
import art.abior.android.ui.shared.AbiorTopBar
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.launch

/** The draft of the creation form, one for the whole screen. */
private const val DRAFT_KEY = "creation"

/**
 * The Create tab: one form that switches between the [AbiorModel]s and saves through [doSaveNota]
 * (new notas go to the offline queue without internet); a quehacer is made in its own form. The fields are kept as a draft when the
 * screen is left with something typed, and restored when it comes back.
 */
@Composable
fun CreationScreen(onLogoClick: () -> Unit = {}, onCreateQuehacer: () -> Unit = {}) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    val pendingNotaStore = LocalPendingNotaStore.current
    val observer = LocalConnectivityObserver.current
    val draftStore = remember { DraftStore(context) }
    val repository = remember { CreationRepository() }
    val formatState = remember { FormatState() }

    val selectedModel = remember { mutableStateOf(AbiorModel.Nota) }
    val isSaving = remember { mutableStateOf(false) }
    val title = remember { mutableStateOf("") }
    val notaContent = remember { mutableStateOf("") }
    val dibujoState = remember { mutableStateOf<CanvasState?>(null) }
    val dibujoPngBytes = remember { mutableStateOf<ByteArray?>(null) }
    val autoSavedRemoteNotaId = remember { mutableStateOf<String?>(null) }
    val tareaDesc = remember { mutableStateOf("") }
    val tareaPrompt = remember { mutableStateOf("") }
    val tareaQuehacerId = remember { mutableStateOf<String?>(null) }
    val tareaQuehacerAlias = remember { mutableStateOf<String?>(null) }
    val planDescBreve = remember { mutableStateOf("") }
    val planDesc = remember { mutableStateOf("") }
    val partDesc = remember { mutableStateOf("") }
    val partTiempo = remember { mutableStateOf("") }
    val partDinero = remember { mutableStateOf("") }
    val partTokens = remember { mutableStateOf("") }
    val partTareaId = remember { mutableStateOf<String?>(null) }
    val partTareaAlias = remember { mutableStateOf<String?>(null) }

    LaunchedEffect(Unit) {
        val v = draftStore.loadDraft(DRAFT_KEY)?.values ?: return@LaunchedEffect
        title.value = v["title"].orEmpty(); notaContent.value = v["notaContent"].orEmpty()
        planDescBreve.value = v["planDescBreve"].orEmpty(); planDesc.value = v["planDesc"].orEmpty()
        tareaDesc.value = v["tareaDesc"].orEmpty(); tareaPrompt.value = v["tareaPrompt"].orEmpty()
        partTiempo.value = v["partTiempo"].orEmpty(); partDinero.value = v["partDinero"].orEmpty()
        partTokens.value = v["partTokens"].orEmpty(); partDesc.value = v["partDesc"].orEmpty()
        autoSavedRemoteNotaId.value = v["autoSavedRemoteNotaId"]?.ifEmpty { null }
    }
    DisposableEffect(Unit) {
        onDispose {
            DraftDisposable(true, title, notaContent, planDescBreve, planDesc, tareaDesc, tareaPrompt, partTiempo, partDinero,
                partTokens, partDesc, autoSavedRemoteNotaId, draftStore, DRAFT_KEY).dispose()
        }
    }

    Scaffold(containerColor = Abior.bgPrimary, snackbarHost = { SnackbarHost(snackbarHostState) }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).background(Abior.bgPrimary)) {
            AbiorTopBar(onLogoClick = onLogoClick, content = ComposableSingletonsCreationScreen.topBarSearchBar)
            Column(Modifier.weight(1f).padding(horizontal = 16.dp)) {
                Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    AbiorModel.entries.forEach { m ->
                        FilterChip(selected = m == selectedModel.value, onClick = { if (m == AbiorModel.Quehacer) onCreateQuehacer() else selectedModel.value = m }, label = { Text(m.label) })
                    }
                }
                OutlinedTextField(
                    value = title.value,
                    onValueChange = { title.value = it },
                    label = { Text("Título") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                )
                when (selectedModel.value) {
                    AbiorModel.Nota -> NotaContent(notaContent.value, { notaContent.value = it }, formatState)
                    AbiorModel.Tarea -> TareaContent(
                        tareaDesc.value, { tareaDesc.value = it }, tareaPrompt.value, { tareaPrompt.value = it },
                        tareaQuehacerId.value, tareaQuehacerAlias.value,
                    ) { id, alias -> tareaQuehacerId.value = id; tareaQuehacerAlias.value = alias }
                    AbiorModel.Plan -> PlanContent(planDescBreve.value, { planDescBreve.value = it }, planDesc.value, { planDesc.value = it })
                    AbiorModel.Participacion -> ParticipacionContent(
                        partTiempo.value, { partTiempo.value = it }, partDinero.value, { partDinero.value = it },
                        partTokens.value, { partTokens.value = it }, partDesc.value, { partDesc.value = it },
                        partTareaId.value, partTareaAlias.value,
                    ) { id, alias -> partTareaId.value = id; partTareaAlias.value = alias }
                    AbiorModel.Quehacer -> Unit
                }
            }
            Button(
                onClick = {
                    scope.launch {
                        doSaveNota(
                            observer, false, pendingNotaStore, title.value, snackbarHostState, true, draftStore, DRAFT_KEY, null,
                            formatState, null, repository, isSaving, selectedModel, dibujoState, dibujoPngBytes, notaContent, title,
                            autoSavedRemoteNotaId, tareaQuehacerId, tareaDesc, tareaPrompt, planDescBreve, planDesc, partDesc,
                            partTiempo, partDinero, partTokens, partTareaId, tareaQuehacerAlias, partTareaAlias,
                        )
                    }
                },
                enabled = !isSaving.value && title.value.isNotBlank(),
                colors = ButtonDefaults.buttonColors(containerColor = Abior.accentPrimary),
                modifier = Modifier.fillMaxWidth().padding(16.dp),
            ) { Text(stringResource(R.string.action_save)) }
        }
    }
}
