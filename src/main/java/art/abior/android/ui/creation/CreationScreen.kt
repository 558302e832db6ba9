/*
 * Runs the creation form: remembered states for every model's fields, plus the bookkeeping for
 * editing a stored nota. While a nota is being edited, its id keys a collector of realtime updates
 * and a resume observer, and both feed conflict checks that may set conflictDialog. The dialog's
 * choices either load the server version, mark it as overridden, or save the local text as a new
 * nota. Field values are restored from DraftStore on entry and handed to DraftDisposable on
 * disposal. Saving goes through doSaveNota, which receives nearly all of these states.
 */
package art.abior.android.ui.creation

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import art.abior.android.R
import art.abior.android.data.local.DraftStore
import art.abior.android.data.local.LocalConnectivityObserver
import art.abior.android.data.local.LocalPendingNotaStore
import art.abior.android.data.local.SessionStore
import art.abior.android.data.model.NotaDto
import art.abior.android.data.realtime.AppRealtimeEvents
import art.abior.android.data.realtime.NotaUpdatedEvent
import art.abior.android.data.repository.CreationRepository
import art.abior.android.ui.note.NotasListScreen
import art.abior.android.ui.pizarron.CanvasState
import art.abior.android.ui.pizarron.PizarronEditorScreen
import art.abior.android.ui.pizarron.parseCanvasState
import art.abior.android.ui.shared.AbiorTopBar
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.launch

/** The draft of the creation form, one for the whole screen. */
private const val DRAFT_KEY = "creation"

/**
 * The Create tab: one form that switches between the [AbiorModel]s and saves through [doSaveNota]
 * (new notas go to the offline queue without internet); a quehacer is made in its own form. The fields are kept as a draft when the
 * screen is left with something typed, and restored when it comes back. The notas list opens a
 * stored nota here for edit; a change made to it elsewhere meanwhile opens [NotaConflictDialog]
 * (checked when the app comes back to the front and on each realtime update). A nota may carry a
 * drawing made in the pizarrón.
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
    // One FormatState for the whole screen, shared by the editor, the conflict check and the save.
    val formatState = remember { FormatState() }

    val selectedModel = remember { mutableStateOf(AbiorModel.Nota) }
    val isSaving = remember { mutableStateOf(false) }
    val title = remember { mutableStateOf("") }
    val notaContent = remember { mutableStateOf("") }
    // dibujoState is the editable canvas and dibujoPngBytes its image. The image is set only when
    // the pizarrón returns one, so a stored drawing opened for edit has a canvas but no png.
    val dibujoState = remember { mutableStateOf<CanvasState?>(null) }
    val dibujoPngBytes = remember { mutableStateOf<ByteArray?>(null) }
    // Set to the nota's id when one is opened for edit, cleared by newNota, and kept in the draft.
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
    val editingNotaId = remember { mutableStateOf<String?>(null) }
    val showList = remember { mutableStateOf(false) }
    val showPizarron = remember { mutableStateOf(false) }
    // The conflict bookkeeping read by checkNotaConflict: this session's id, the server timestamp
    // the user chose to override, the last one synced, and the title and serialized content as
    // last loaded from the server.
    val mySessionId = remember { mutableStateOf("") }
    val localOverrideAt = remember { mutableStateOf("") }
    val lastServerSyncedAt = remember { mutableStateOf("") }
    val serverAliasOnLoad = remember { mutableStateOf("") }
    val serverContenidoOnLoad = remember { mutableStateOf("") }
    val conflictDialog = remember { mutableStateOf<NotaConflictData?>(null) }
    val conflictBannerEvent = remember { mutableStateOf<NotaUpdatedEvent?>(null) }

    /** Puts a server version of the nota in the editor and takes it as the last one synced. */
    fun applyServer(alias: String, html: String, updated: String, format: FormatState = formatStateFromHtml(html)) {
        title.value = alias
        notaContent.value = toPlainPreview(html)
        // FormatState is shared with NotaContent, so its fields are copied in place instead of
        // swapping the object.
        formatState.bold = format.bold; formatState.italic = format.italic; formatState.underline = format.underline
        formatState.textAlign = format.textAlign; formatState.textColor = format.textColor
        serverAliasOnLoad.value = alias
        // Stored through the same serializer the conflict check applies to the editor, not as the
        // raw html, so an untouched editor compares equal and is not taken as changed.
        serverContenidoOnLoad.value = serializeNotaToHtml(notaContent.value, formatState)
        lastServerSyncedAt.value = updated
    }
    fun editNota(nota: NotaDto) {
        selectedModel.value = AbiorModel.Nota
        editingNotaId.value = nota.id
        autoSavedRemoteNotaId.value = nota.id
        applyServer(nota.alias, nota.contenido, nota.updated.orEmpty())
        // dibujoMetadata may hold the canvas either as a JSON string or as a JSON object; either
        // way its text goes to parseCanvasState.
        dibujoState.value = nota.dibujoMetadata?.let { if (it.isJsonPrimitive) it.asString else it.toString() }?.let { parseCanvasState(it) }
        dibujoPngBytes.value = null
    }
    fun newNota() {
        // Clears the edit ids, title, text and drawing. The conflict timestamps stay until another
        // server version is applied.
        editingNotaId.value = null; autoSavedRemoteNotaId.value = null
        title.value = ""; notaContent.value = ""; dibujoState.value = null; dibujoPngBytes.value = null
    }

    LaunchedEffect(Unit) { mySessionId.value = SessionStore.getOrCreate(context) }
    // Keyed on the edited id: opening another nota cancels the old collection and starts one for
    // the new id, and with no nota edited nothing is collected.
    LaunchedEffect(editingNotaId.value) {
        val id = editingNotaId.value ?: return@LaunchedEffect
        AppRealtimeEvents.notaUpdated.collect(ConflictBannerCollector(id, formatState, mySessionId, localOverrideAt, lastServerSyncedAt,
            serverAliasOnLoad, title, serverContenidoOnLoad, notaContent, conflictDialog, conflictBannerEvent))
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        val resumeObserver = LifecycleEventObserver { _, event ->
            val id = editingNotaId.value
            if (event == Lifecycle.Event.ON_RESUME && id != null) scope.launch {
                observeNotaConflict(id, formatState, mySessionId, localOverrideAt, lastServerSyncedAt, serverAliasOnLoad, title,
                    serverContenidoOnLoad, notaContent, conflictDialog)
            }
        }
        lifecycleOwner.lifecycle.addObserver(resumeObserver)
        // DisposableEffect needs a disposal result, and ObserverDisposable is given the owner and
        // the observer registered just above.
        ObserverDisposable(lifecycleOwner, resumeObserver)
    }

    LaunchedEffect(Unit) {
        // With no stored draft nothing is restored. Only the text fields and autoSavedRemoteNotaId
        // are read back; the chosen quehacer and tarea ids and aliases are not among them.
        val v = draftStore.loadDraft(DRAFT_KEY)?.values ?: return@LaunchedEffect
        title.value = v["title"].orEmpty(); notaContent.value = v["notaContent"].orEmpty()
        planDescBreve.value = v["planDescBreve"].orEmpty(); planDesc.value = v["planDesc"].orEmpty()
        tareaDesc.value = v["tareaDesc"].orEmpty(); tareaPrompt.value = v["tareaPrompt"].orEmpty()
        partTiempo.value = v["partTiempo"].orEmpty(); partDinero.value = v["partDinero"].orEmpty()
        partTokens.value = v["partTokens"].orEmpty(); partDesc.value = v["partDesc"].orEmpty()
        // A stored empty id comes back as null.
        autoSavedRemoteNotaId.value = v["autoSavedRemoteNotaId"]?.ifEmpty { null }
    }
    DisposableEffect(Unit) {
        onDispose {
            // Runs when the screen leaves composition, with the field states as they are at that
            // moment.
            DraftDisposable(true, title, notaContent, planDescBreve, planDesc, tareaDesc, tareaPrompt, partTiempo, partDinero,
                partTokens, partDesc, autoSavedRemoteNotaId, draftStore, DRAFT_KEY).dispose()
        }
    }

    // While conflictDialog holds data the dialog is shown, and every choice sets it back to null.
    // Keeping the local version stores the server timestamp in localOverrideAt, so
    // checkNotaConflict skips that same version later. Saving as new first takes the html and an
    // alias such as "Compras (mi versión)" from the editor. It then loads the server version into
    // the editor and saves the copy it took.
    conflictDialog.value?.let { c ->
        NotaConflictDialog(
            c.local, c.server,
            onLoadServer = { applyServer(c.server.alias, c.serverContenidoHtml, c.server.updated, c.serverFormatState); conflictDialog.value = null },
            onKeepLocal = { localOverrideAt.value = c.server.updated; conflictDialog.value = null },
            onSaveLocalAsNew = {
                val html = serializeNotaToHtml(notaContent.value, formatState)
                val alias = "${title.value} (mi versión)"
                applyServer(c.server.alias, c.serverContenidoHtml, c.server.updated, c.serverFormatState)
                conflictDialog.value = null
                scope.launch { saveAsNewNota(snackbarHostState, repository, alias, html) }
            },
            onDismiss = { conflictDialog.value = null },
        )
    }

    // Three exclusive views: the notas list, the pizarrón, or the form. Picking a nota in the list
    // fetches it and opens it for edit; if the fetch fails or has no body, the form stays as it
    // was.
    Scaffold(containerColor = Abior.bgPrimary, snackbarHost = { SnackbarHost(snackbarHostState) }) { padding ->
        if (showList.value) NotasListScreen(Modifier.padding(padding), onBack = { showList.value = false }, onNotaClick = { id ->
            showList.value = false
            scope.launch { runCatching { fetchNota(id).body() }.getOrNull()?.let { editNota(it) } }
        })
        else if (showPizarron.value) PizarronEditorScreen(dibujoState.value, onCancel = { showPizarron.value = false }) { state, png ->
            dibujoState.value = state; dibujoPngBytes.value = png; showPizarron.value = false
        }
        else Column(Modifier.fillMaxSize().padding(padding).background(Abior.bgPrimary)) {
            AbiorTopBar(onLogoClick = onLogoClick, content = ComposableSingletonsCreationScreen.topBarSearchBar)
            Column(Modifier.weight(1f).padding(horizontal = 16.dp)) {
                Row {
                    Row(Modifier.weight(1f).horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The Quehacer chip is never selected; tapping it calls onCreateQuehacer
                        // instead.
                        AbiorModel.entries.forEach { m ->
                            FilterChip(selected = m == selectedModel.value, onClick = { if (m == AbiorModel.Quehacer) onCreateQuehacer() else selectedModel.value = m }, label = { Text(m.label) })
                        }
                    }
                    // A save clears the form when its message goes, so no other nota is opened meanwhile.
                    if (editingNotaId.value != null) IconButton(onClick = { newNota() }, enabled = !isSaving.value, content = ComposableSingletonsCreationScreen.newNoteIcon)
                    IconButton(onClick = { showList.value = true }, enabled = !isSaving.value, content = ComposableSingletonsCreationScreen.listIcon)
                }
                // Shows the last stored update event; tapping the text clears it.
                conflictBannerEvent.value?.let { ev ->
                    Text("Nota actualizada: ${ev.alias}", color = Abior.textMuted, modifier = Modifier.clickable { conflictBannerEvent.value = null })
                }
                OutlinedTextField(
                    value = title.value,
                    onValueChange = { title.value = it },
                    label = { Text("Título") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                )
                when (selectedModel.value) {
                    AbiorModel.Nota -> {
                        // With no drawing only "Añadir dibujo" shows. With one, the row reopens
                        // the pizarrón on the current canvas, and the icon drops both the canvas
                        // and its png.
                        if (dibujoState.value == null) TextButton(onClick = { showPizarron.value = true }) { Text("Añadir dibujo", color = Abior.accentPrimary) }
                        else Row(verticalAlignment = Alignment.CenterVertically) {
                            Row(Modifier.weight(1f).clickable { showPizarron.value = true }) { ComposableSingletonsCreationScreen.attachmentRow() }
                            IconButton(onClick = { dibujoState.value = null; dibujoPngBytes.value = null },
                                content = ComposableSingletonsCreationScreen.removeDrawingIcon)
                        }
                        NotaContent(notaContent.value, { notaContent.value = it }, formatState)
                    }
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
                    // Needed to make the when exhaustive; the chips never select Quehacer.
                    AbiorModel.Quehacer -> Unit
                }
            }
            Button(
                onClick = {
                    scope.launch {
                        // After a save reported as done, the edit id is cleared. That ends the
                        // realtime collection and hides the new-nota button.
                        doSaveNota(
                            observer, editingNotaId.value != null, pendingNotaStore, title.value, snackbarHostState, true, draftStore,
                            DRAFT_KEY, { saved -> if (saved) editingNotaId.value = null }, formatState, editingNotaId.value, repository, isSaving, selectedModel, dibujoState, dibujoPngBytes, notaContent, title,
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
