/*
 * Shows a collapsible list of user stories linked to one parent object of one of five kinds, plus
 * a dialog for creating a new story. HistoriasUsuarioSection loads the list in a LaunchedEffect
 * through fetchHistoriasUsuario. That effect is keyed on the parent type, the parent id and a
 * refresh counter. The dialog keeps its form fields as MutableState objects and hands them to
 * crearHistoriaUsuario, which posts the story and then calls onCreated. onCreated closes the
 * dialog and increments the counter, and that reloads the list. The caller sets the saving flag to
 * true before launching the request, and crearHistoriaUsuario clears it in its finally block.
 */
package art.abior.android.ui.shared

import androidx.compose.runtime.MutableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AutoStories
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.launch
import art.abior.android.data.api.AbiorApi
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.HistoriaUsuarioDto
import art.abior.android.data.model.PaginatedResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * Receives MutableState objects instead of plain values so that it can write the error text and
 * the saving flag back into the dialog. The caller must set savingState to true first, and every
 * exit path resets it.
 */
suspend fun crearHistoriaUsuario(
    parentType: HistoriasParentType,
    onCreated: () -> Unit,
    parentId: String,
    emprendimientoId: String?,
    aliasState: MutableState<String>,
    rolUsuarioState: MutableState<String>,
    deseoState: MutableState<String>,
    motivoState: MutableState<String>,
    criteriosState: MutableState<String>,
    prioridadState: MutableState<String>,
    errorState: MutableState<String>,
    savingState: MutableState<Boolean>,
) {
    try {
        // Turns the parent kind into the name of the request field that links the story to its
        // parent. Because this when is exhaustive, adding an enum entry forces a new branch here.
        val parentField = when (parentType) {
            HistoriasParentType.PLAN -> "planes"
            HistoriasParentType.TAREA -> "tareas"
            HistoriasParentType.QUEHACER -> "quehaceres"
            HistoriasParentType.ARVER -> "arver"
            HistoriasParentType.TEST_VERSION -> "test_versions"
        }
        // Alias is always sent, trimmed. The optional text fields are added only when they are not
        // blank, so empty ones are left out. For example, alias "  Login " with only deseo
        // "entrar" produces alias "Login", deseo "entrar", the chosen prioridad and the parent
        // field.
        val body = buildMap<String, Any> {
            put("alias", aliasState.value.trim())
            if (rolUsuarioState.value.isNotBlank()) {
                put("rol_usuario", rolUsuarioState.value.trim())
            }
            if (deseoState.value.isNotBlank()) {
                put("deseo", deseoState.value.trim())
            }
            if (motivoState.value.isNotBlank()) {
                put("motivo", motivoState.value.trim())
            }
            if (criteriosState.value.isNotBlank()) {
                put("criterios_aceptacion", criteriosState.value.trim())
            }
            put("prioridad", prioridadState.value)
            // The parent is sent as a one-element list under the field name chosen above.
            put(parentField, listOf(parentId))
            if (emprendimientoId != null) {
                put("emprendimiento", emprendimientoId)
            }
        }

        // The network call runs on the IO dispatcher, so the coroutine launched from the UI scope
        // does not block the main thread.
        val resp = withContext(Dispatchers.IO) {
            ApiClient.api.createHistoriaUsuario(body)
        }
        if (resp.isSuccessful) {
            onCreated()
        } else {
            // Any error body is cut to 120 characters, and a fixed text is used when there is no
            // body. A 400 response with a body therefore shows as "Error 400: " followed by the
            // start of that body.
            val msg = resp.errorBody()?.string()?.take(120) ?: "no se pudo crear"
            errorState.value = "Error ${resp.code()}: $msg"
        }
    } catch (e: Exception) {
        // Exceptions thrown by the request end up here, and their message is shown in the dialog
        // instead of propagating.
        errorState.value = e.message ?: "Error desconocido"
    } finally {
        // Runs on success, on an error response and on an exception alike, so the Create button is
        // enabled again in every case.
        savingState.value = false
    }
}

/**
 * Each parent kind filters through its own query parameter. The request asks for a page size of
 * 100 and only this one response is read.
 */
suspend fun fetchHistoriasUsuario(
    parentType: HistoriasParentType,
    api: AbiorApi,
    parentId: String,
    cc: String,
): Response<PaginatedResponse<HistoriaUsuarioDto>> = when (parentType) {
    HistoriasParentType.PLAN -> api.getHistoriasUsuario(planes = parentId, pageSize = 100, cacheControl = cc)
    HistoriasParentType.TAREA -> api.getHistoriasUsuario(tareas = parentId, pageSize = 100, cacheControl = cc)
    HistoriasParentType.QUEHACER -> api.getHistoriasUsuario(quehaceres = parentId, pageSize = 100, cacheControl = cc)
    HistoriasParentType.ARVER -> api.getHistoriasUsuario(arver = parentId, pageSize = 100, cacheControl = cc)
    HistoriasParentType.TEST_VERSION -> api.getHistoriasUsuario(testVersions = parentId, pageSize = 100, cacheControl = cc)
}

/**
 * Sección plegable con las historias de usuario del padre y un diálogo para crear una nueva.
 */
@Composable
fun HistoriasUsuarioSection(
    parentType: HistoriasParentType,
    parentId: String,
    emprendimientoId: String?,
    modifier: Modifier = Modifier,
) {
    // Starts empty, so the empty-state text and a "0" badge are shown until the first load
    // succeeds.
    var historias by remember { mutableStateOf<List<HistoriaUsuarioDto>>(emptyList()) }
    // Only its changes matter: incrementing it after a successful creation restarts the loading
    // effect below.
    var refreshKey by remember { mutableIntStateOf(0) }
    var showDialog by remember { mutableStateOf(false) }

    // Reruns when the parent changes or refreshKey changes. "no-cache" is passed as the cache
    // control value for the request. If the response is not successful, or an exception is thrown,
    // the previous list stays as it was.
    LaunchedEffect(parentType, parentId, refreshKey) {
        try {
            val resp = withContext(Dispatchers.IO) {
                fetchHistoriasUsuario(parentType, ApiClient.api, parentId, "no-cache")
            }
            if (resp.isSuccessful) historias = resp.body()?.results.orEmpty()
        } catch (_: Exception) {}
    }

    // The badge shows the story count, and the add action only opens the dialog.
    CollapsibleSection(
        icon = Icons.Outlined.AutoStories,
        title = "Historias de usuario",
        badge = historias.size.toString(),
        modifier = modifier.padding(horizontal = 20.dp, vertical = 4.dp),
        onAdd = { showDialog = true },
    ) {
        Column(modifier = Modifier.padding(horizontal = 4.dp)) {
            if (historias.isEmpty()) {
                Text("Sin historias de usuario", modifier = Modifier.padding(14.dp), color = Abior.textMuted, fontSize = 13.sp)
            }
            historias.forEach { h ->
                Surface(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp),
                    shape = RoundedCornerShape(10.dp),
                    color = Abior.bgElevated,
                ) {
                    Column(modifier = Modifier.padding(12.dp)) {
                        Text(h.alias, color = Abior.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                        // Builds the sentence from role, wish and reason, skipping null or blank
                        // parts. For example, rol "cliente" and motivo "pagar" with no deseo give
                        // "Como cliente, para pagar".
                        val frase = listOfNotNull(
                            h.rolUsuario?.takeIf { it.isNotBlank() }?.let { "Como $it" },
                            h.deseo?.takeIf { it.isNotBlank() }?.let { "quiero $it" },
                            h.motivo?.takeIf { it.isNotBlank() }?.let { "para $it" },
                        ).joinToString(", ")
                        if (frase.isNotBlank()) Text(frase, color = Abior.textSecondary, fontSize = 12.sp)
                        // A missing priority is displayed as "media", the same value the dialog
                        // uses as its default.
                        Text("Prioridad: ${h.prioridad ?: "media"}", color = Abior.textMuted, fontSize = 11.sp)
                    }
                }
            }
        }
    }

    // The dialog is composed only while showDialog is true, so its remembered form state is
    // dropped on close and the form starts empty when reopened.
    if (showDialog) {
        CrearHistoriaDialog(
            parentType = parentType,
            parentId = parentId,
            emprendimientoId = emprendimientoId,
            onDismiss = { showDialog = false },
            onCreated = { showDialog = false; refreshKey++ },
        )
    }
}

/**
 * Holds the form state for one new story and starts its submission. The result comes back only
 * through the state objects and the onCreated callback.
 */
@Composable
private fun CrearHistoriaDialog(
    parentType: HistoriasParentType,
    parentId: String,
    emprendimientoId: String?,
    onDismiss: () -> Unit,
    onCreated: () -> Unit,
) {
    val alias = remember { mutableStateOf("") }
    val rolUsuario = remember { mutableStateOf("") }
    val deseo = remember { mutableStateOf("") }
    val motivo = remember { mutableStateOf("") }
    val criterios = remember { mutableStateOf("") }
    // The priority starts at "media", so a story is always sent with some priority.
    val prioridad = remember { mutableStateOf("media") }
    val error = remember { mutableStateOf("") }
    val saving = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = Abior.bgElevated,
        title = { Text("Nueva historia de usuario", color = Abior.textPrimary) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(alias.value, { alias.value = it }, label = { Text("Titulo") }, singleLine = true)
                OutlinedTextField(rolUsuario.value, { rolUsuario.value = it }, label = { Text("Como (rol)") }, singleLine = true)
                OutlinedTextField(deseo.value, { deseo.value = it }, label = { Text("Quiero") })
                OutlinedTextField(motivo.value, { motivo.value = it }, label = { Text("Para") })
                OutlinedTextField(criterios.value, { criterios.value = it }, label = { Text("Criterios de aceptacion") })
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The selected chip stores its lowercase value, which is the value sent in the
                    // request. The label only capitalises the first letter, so "baja" is shown as
                    // "Baja".
                    listOf("baja", "media", "alta").forEach { p ->
                        FilterChip(
                            selected = prioridad.value == p,
                            onClick = { prioridad.value = p },
                            label = { Text(p.replaceFirstChar { it.uppercase() }) },
                        )
                    }
                }
                // The error is shown only when it is not blank. It is cleared each time Create is
                // pressed.
                if (error.value.isNotBlank()) {
                    Spacer(Modifier.height(4.dp))
                    Text(error.value, color = Abior.accentDanger, fontSize = 12.sp)
                }
            }
        },
        confirmButton = {
            TextButton(
                enabled = alias.value.isNotBlank() && !saving.value,
                onClick = {
                    saving.value = true
                    error.value = ""
                    scope.launch {
                        // Runs in the dialog's composition scope. The button is disabled from the
                        // moment saving becomes true until the finally block resets it, which
                        // blocks double submits.
                        crearHistoriaUsuario(
                            parentType, onCreated, parentId, emprendimientoId,
                            alias, rolUsuario, deseo, motivo, criterios, prioridad, error, saving,
                        )
                    }
                },
            ) { Text(if (saving.value) "Guardando…" else "Crear") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } },
    )
}
