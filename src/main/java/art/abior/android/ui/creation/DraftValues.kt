package art.abior.android.ui.creation

import androidx.compose.runtime.MutableState

/** True cuando algún campo del formulario tiene texto, es decir, cuando vale la pena un borrador. */
internal fun draftHasContent(vararg fields: MutableState<String>): Boolean =
    fields.any { it.value.isNotBlank() }

/** Copia los campos del formulario al mapa que se guarda como borrador. */
internal fun buildDraftValues(
    title: MutableState<String>,
    notaContent: MutableState<String>,
    planDescBreve: MutableState<String>,
    planDesc: MutableState<String>,
    tareaDesc: MutableState<String>,
    tareaPrompt: MutableState<String>,
    partTiempo: MutableState<String>,
    partDinero: MutableState<String>,
    partTokens: MutableState<String>,
    partDesc: MutableState<String>,
    autoSavedRemoteNotaId: MutableState<String?>,
): Map<String, String> = mapOf(
    "title" to title.value,
    "notaContent" to notaContent.value,
    "planDescBreve" to planDescBreve.value,
    "planDesc" to planDesc.value,
    "tareaDesc" to tareaDesc.value,
    "tareaPrompt" to tareaPrompt.value,
    "partTiempo" to partTiempo.value,
    "partDinero" to partDinero.value,
    "partTokens" to partTokens.value,
    "partDesc" to partDesc.value,
    "autoSavedRemoteNotaId" to autoSavedRemoteNotaId.value.orEmpty(),
)
