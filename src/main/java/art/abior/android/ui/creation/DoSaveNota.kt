package art.abior.android.ui.creation

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import art.abior.android.data.local.DraftStore
import art.abior.android.data.local.PendingNotaStore
import art.abior.android.data.network.ConnectivityObserver
import art.abior.android.data.repository.CreationRepository
import art.abior.android.ui.pizarron.CanvasState
import art.abior.android.ui.pizarron.renderToBitmap
import art.abior.android.ui.pizarron.toJsonString
import art.abior.android.ui.pizarron.toPngBytes
import java.io.IOException

// Helper: ejecuta el guardado segun el modelo activo y reporta el resultado.
//  - Offline: si estoy sin internet y esto es una nota NUEVA, la encolo en local para subirla al volver la red.
//    Editar y los demas modelos necesitan internet (avisamos si falla).
//  - isEditing: solo decide si una nota puede ir a la cola local.
//  - clearAfter: tras guardar limpio el formulario y el borrador del draftKey.
internal suspend fun doSaveNota(
    observer: ConnectivityObserver?,
    isEditing: Boolean,
    pendingNotaStore: PendingNotaStore?,
    alias: String,
    snackbarHostState: SnackbarHostState,
    clearAfter: Boolean,
    draftStore: DraftStore,
    draftKey: String,
    onComplete: ((Boolean) -> Unit)?,
    formatState: FormatState,
    editingNotaId: String?,
    repository: CreationRepository,
    isSaving: MutableState<Boolean>,
    selectedModel: MutableState<AbiorModel>,
    dibujoState: MutableState<CanvasState?>,
    dibujoPngBytes: MutableState<ByteArray?>,
    notaContent: MutableState<String>,
    title: MutableState<String>,
    autoSavedRemoteNotaId: MutableState<String?>,
    tareaQuehacerId: MutableState<String?>,
    tareaDesc: MutableState<String>,
    tareaPrompt: MutableState<String>,
    planDescBreve: MutableState<String>,
    planDesc: MutableState<String>,
    partDesc: MutableState<String>,
    partTiempo: MutableState<String>,
    partDinero: MutableState<String>,
    partTokens: MutableState<String>,
    partTareaId: MutableState<String?>,
    tareaQuehacerAlias: MutableState<String?>,
    partTareaAlias: MutableState<String?>,
) {
    isSaving.value = true
    // With no observer, the device counts as online, so the save goes straight to the repository.
    // A network error can still reach the offline queue further down.
    val onlineNow = observer?.isOnlineNow() ?: true
    // Nota nueva sin internet → cola local.
    if (selectedModel.value == AbiorModel.Nota && !isEditing && autoSavedRemoteNotaId.value == null && !onlineNow && pendingNotaStore != null) {
        val st = dibujoState.value
        // A cached PNG is reused when present. Otherwise the canvas is rendered now, so the queued
        // item holds the same image the user sees.
        val pngBytes = if (st != null) (dibujoPngBytes.value ?: renderToBitmap(st).toPngBytes()) else null
        pendingNotaStore.enqueue(alias, notaContent.value, st?.let { it.toJsonString() }, pngBytes)
        // showSnackbar suspends until the snackbar is dismissed, so isSaving stays true and the
        // caller waits that long.
        snackbarHostState.showSnackbar("Sin internet \u2014 la nota se subira cuando regrese.")
        if (clearAfter) {
            // Only the nota fields are reset here. Other models never reach this branch.
            title.value = ""; notaContent.value = ""; dibujoState.value = null; dibujoPngBytes.value = null
            autoSavedRemoteNotaId.value = null
            // Failing to clear the draft must not turn a queued save into an error, so the
            // exception is ignored.
            try { draftStore.clearDraft(draftKey) } catch (_: Exception) {}
        }
        isSaving.value = false
        // This reports false even though the work is kept locally, because nothing reached the
        // server yet.
        onComplete?.invoke(false)
        return
    }

    val result = when (selectedModel.value) {
        AbiorModel.Nota -> {
            val htmlContent = serializeNotaToHtml(notaContent.value, formatState)
            // Si la nota ya existe (modo edicion o autoguardado) → actualizarla en su lugar, no crear un duplicado.
            val effectiveNotaId = editingNotaId ?: autoSavedRemoteNotaId.value
            // Editing takes priority over the autosaved id. Either one means update, and no id
            // means create.
            val notaResult = if (effectiveNotaId != null) {
                repository.updateNota(effectiveNotaId, alias, htmlContent)
            } else {
                // Guardar el ID de la nota creada para futuros auto-saves.
                repository.createNota(alias, htmlContent).onSuccess { n -> autoSavedRemoteNotaId.value = n.id }
            }
            notaResult.fold(
                onSuccess = { nota ->
                    // Si hay dibujo, subir PNG+JSON por separado.
                    val st = dibujoState.value
                    if (st != null) {
                        val bytes = dibujoPngBytes.value ?: renderToBitmap(st).toPngBytes()
                        // A failed drawing upload is wrapped in a plain Exception, not an
                        // IOException, so the offline queue below never re-queues a nota whose
                        // text already reached the server.
                        repository.attachDibujo(nota.id, bytes, st.toJsonString()).fold(
                            onSuccess  = { Result.success(nota.alias) },
                            onFailure  = { e -> Result.failure(Exception("Nota guardada, pero el dibujo fallo: ${e.message}")) }
                        )
                    } else {
                        Result.success(nota.alias)
                    }
                },
                onFailure = { e -> Result.failure(e) }
            )
        }
        // El quehacer se crea en su pantalla dedicada. Rama defensiva por si llega aqui.
        AbiorModel.Quehacer ->
            Result.failure(Exception("Crear/editar quehacer ahora se hace en su pantalla dedicada."))

        // Tarea: requiere un quehacer padre seleccionado.
        AbiorModel.Tarea -> {
            val quehId = tareaQuehacerId.value
            // The tarea is rejected before any network call when no parent quehacer is chosen.
            if (quehId == null) {
                Result.failure(Exception("Selecciona el quehacer al que pertenece la tarea."))
            } else {
                repository.createTareaIndependiente(
                    alias = alias,
                    desc = tareaDesc.value,
                    prompt = tareaPrompt.value,
                    quehacerId = quehId
                ).map { it.alias }
            }
        }

        // Plan: descripcion breve + descripcion; el alias se lee del mapa de respuesta (o se usa el propio).
        AbiorModel.Plan ->
            repository.createPlan(alias, planDescBreve.value, planDesc.value).map { map ->
                @Suppress("UNCHECKED_CAST")
                (map as Map<String, Any?>)["alias"]?.toString() ?: alias
            }

        // Participacion: al guardar se devuelve el alias propio.
        AbiorModel.Participacion ->
            repository.createParticipacion(
                alias, partDesc.value, partTiempo.value, partDinero.value, partTokens.value, partTareaId.value
            ).map { alias }
    }

    result.fold(
        onSuccess = { savedAlias ->
            snackbarHostState.showSnackbar("${selectedModel.value.label} guardado")
            if (clearAfter) {
                // Limpiar/resetear formulario
                title.value = ""; notaContent.value = ""
                dibujoState.value = null; dibujoPngBytes.value = null
                planDescBreve.value = ""; planDesc.value = ""
                tareaDesc.value = ""; tareaPrompt.value = ""
                tareaQuehacerId.value = null; tareaQuehacerAlias.value = null
                partTiempo.value = ""; partDinero.value = ""; partTokens.value = ""
                partDesc.value = ""; partTareaId.value = null; partTareaAlias.value = null
                // The id is cleared so the next nota in the cleared form is created, not written
                // over this one.
                autoSavedRemoteNotaId.value = null
                try { draftStore.clearDraft(draftKey) } catch (_: Exception) {}
            }
            onComplete?.invoke(true)
        },
        onFailure = { e ->
            // Nota NUEVA que fallo por red (IOException) → encolar local y avisar, sin perder el trabajo.
            if (selectedModel.value == AbiorModel.Nota && !isEditing && autoSavedRemoteNotaId.value == null && e is IOException && pendingNotaStore != null) {
                val st = dibujoState.value
                val pngBytes = if (st != null) (dibujoPngBytes.value ?: renderToBitmap(st).toPngBytes()) else null
                pendingNotaStore.enqueue(alias, notaContent.value, st?.let { it.toJsonString() }, pngBytes)
                snackbarHostState.showSnackbar("Sin internet \u2014 la nota se subira cuando regrese.")
                if (clearAfter) {
                    title.value = ""; notaContent.value = ""; dibujoState.value = null; dibujoPngBytes.value = null
                    autoSavedRemoteNotaId.value = null
                    try { draftStore.clearDraft(draftKey) } catch (_: Exception) {}
                }
            } else {
                snackbarHostState.showSnackbar(e.message ?: "Error al guardar")
            }
            onComplete?.invoke(false)
        }
    )
    // This is reset only after the result snackbar finishes, because every branch above awaits it.
    isSaving.value = false
}
