/*
 * Renders a screen for creating or editing one development request. In edit mode it loads the
 * record once through fetchSolicitudDesar, copies its fields into local Compose state, and shows a
 * spinner instead of the form until that load finishes. The text fields and pill selectors write
 * straight into that state. save() reads the state, turns blanks into null, sends a create or an
 * update call on the IO dispatcher, and passes the resulting id to onSaved. The loading, saving
 * and error flags are shared by the fetch, the save coroutine and the UI, and the save and back
 * buttons are disabled while a save runs.
 */
package art.abior.android.ui.solicitudes

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.ActualizarSolicitudBody
import art.abior.android.data.model.CrearSolicitudBody
import art.abior.android.ui.shared.AbiorTopBar
import art.abior.android.ui.theme.Abior

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Editor completo de solicitud de desarrollo. Toma solicitudId (null = crear nueva).
 * Layout: alias (input single-line), desc_breve, prompt_original (textarea grande),
 * desc (textarea), tipo/origen/prioridad/status (chips),
 * notas_proceso (textarea, leer/escribir).
 */
@Composable
fun SolicitudDesarEditorScreen(
    solicitudId: String?,
    emprendimientoIdHint: String? = null,
    onBack: () -> Unit,
    onSaved: (String?) -> Unit,
) {
    // Edit mode depends only on whether an id was passed. It selects the fetch, update versus
    // create, and the title and button texts.
    val isEdit = solicitudId != null
    var alias by remember { mutableStateOf("") }
    var descBreve by remember { mutableStateOf("") }
    var desc by remember { mutableStateOf("") }
    var promptOriginal by remember { mutableStateOf("") }
    var notasProceso by remember { mutableStateOf("") }
    // These defaults are the starting values for a new request. They are also the fallbacks when a
    // fetched record leaves a field null, so both paths start from the same choices.
    var tipo by remember { mutableStateOf("mixto") }
    var origen by remember { mutableStateOf("chat") }
    var prioridad by remember { mutableStateOf("media") }
    var status by remember { mutableStateOf("en_proceso") }
    // There is no input field for this value. It starts from the hint, is replaced by the fetched
    // value in edit mode, and is only carried into the save payload, with blank becoming null.
    var emprendimientoId by remember { mutableStateOf(emprendimientoIdHint ?: "") }
    // Starts true only in edit mode, so a new request shows the form at once while an edit shows
    // the spinner until the fetch ends.
    var loading by remember { mutableStateOf(isEdit) }
    var saving by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    val scope = rememberCoroutineScope()

    // Keyed on solicitudId, so the fetch runs once per id rather than on every recomposition.
    LaunchedEffect(solicitudId) {
        if (solicitudId == null) return@LaunchedEffect
        try {
            val r = withContext(Dispatchers.IO) { fetchSolicitudDesar(solicitudId) }
            if (r.isSuccessful) {
                r.body()!!.let { s ->
                    alias = s.alias
                    descBreve = s.descBreve.orEmpty()
                    desc = s.desc.orEmpty()
                    promptOriginal = s.promptOriginal.orEmpty()
                    notasProceso = s.notasProceso.orEmpty()
                    tipo = s.tipoSolicitado ?: "mixto"
                    origen = s.origen ?: "chat"
                    prioridad = s.prioridad ?: "media"
                    status = s.status ?: "en_proceso"
                    emprendimientoId = s.emprendimiento.orEmpty()
                }
            } else {
                // A non-success reply leaves the defaults in the form and shows the status code,
                // for example "HTTP 404".
                error = "HTTP ${r.code()}"
            }
        } catch (e: Exception) {
            // If the exception carries no message, error stays null and no error text appears.
            error = e.message
        } finally {
            // Cleared in finally, so the form appears after a success, an HTTP failure or an
            // exception alike.
            loading = false
        }
    }

    fun save() {
        // This guard repeats the button's enabled rule. A blank or whitespace-only alias, or a
        // save already running, makes the call return, so repeated taps send one request.
        if (alias.isBlank() || saving) return
        saving = true
        error = null
        scope.launch {
            try {
                // Optional text fields map blank to null, so a field holding only spaces is sent
                // as null. The alias is sent exactly as typed, including any surrounding spaces.
                val payload = CrearSolicitudBody(
                    alias = alias,
                    desc = desc.ifBlank { null },
                    descBreve = descBreve.ifBlank { null },
                    promptOriginal = promptOriginal.ifBlank { null },
                    tipoSolicitado = tipo,
                    origen = origen,
                    prioridad = prioridad,
                    emprendimiento = emprendimientoId.ifBlank { null },
                    notasProceso = notasProceso.ifBlank { null },
                    status = status,
                )
                val r = withContext(Dispatchers.IO) {
                    if (isEdit) {
                        // Only reached when isEdit, which means solicitudId was non-null when this
                        // composition ran, so the !! holds.
                        ApiClient.api.updateSolicitudDesar(solicitudId!!, ActualizarSolicitudBody(
                            alias = alias,
                            desc = desc.ifBlank { null },
                            descBreve = descBreve.ifBlank { null },
                            promptOriginal = promptOriginal.ifBlank { null },
                            notasProceso = notasProceso.ifBlank { null },
                            tipoSolicitado = tipo,
                            origen = origen,
                            prioridad = prioridad,
                            status = status,
                            emprendimiento = emprendimientoId.ifBlank { null },
                        ))
                    } else ApiClient.api.createSolicitudDesar(payload)
                }
                if (r.isSuccessful) {
                    // A create takes the new id from the reply body. If the body or its id is
                    // null, solicitudId is passed instead, which is null for a create.
                    onSaved(r.body()?.id ?: solicitudId)
                } else {
                    error = "HTTP ${r.code()}"
                }
            } catch (e: Exception) {
                error = e.message
            } finally {
                // Reset in finally, so the buttons re-enable after any outcome. On success,
                // onSaved runs first, while saving is still true.
                saving = false
            }
        }
    }

    AbiorTopBar(showLogo = false)
    // The whole column scrolls, so the form fits short screens. Text fields that go past their
    // maxLines scroll inside themselves.
    Column(modifier = Modifier.fillMaxSize().background(Abior.bgPrimary).verticalScroll(rememberScrollState())) {
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically) {
            // Leaving through this button is blocked while a save coroutine is running.
            TextButton(onClick = onBack, enabled = !saving) {
                Icon(Icons.Default.ArrowBack, contentDescription = null, tint = Abior.textSecondary, modifier = Modifier.size(18.dp))
                Spacer(Modifier.width(4.dp))
                Text("Volver", color = Abior.textSecondary, fontSize = 13.sp)
            }
            Spacer(Modifier.weight(1f))
            Text(
                if (isEdit) "Editar solicitud" else "Nueva solicitud",
                color = Abior.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold,
            )
        }

        // While loading, the fields are not composed at all, so nothing can be typed before the
        // fetched values overwrite the state.
        if (loading) {
            Box(modifier = Modifier.fillMaxWidth().padding(48.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = Abior.accentPrimary)
            }
        } else {
            Column(modifier = Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                OutlinedTextField(
                    value = alias, onValueChange = { alias = it },
                    label = { Text("Alias (corto, sin emojis)") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = descBreve, onValueChange = { descBreve = it },
                    label = { Text("Descripción breve") },
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = promptOriginal, onValueChange = { promptOriginal = it },
                    label = { Text("Texto original (copy paste de Ramiro)") },
                    placeholder = { Text("Pega aquí el texto tal cual") },
                    minLines = 3, maxLines = 10,
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = desc, onValueChange = { desc = it },
                    label = { Text("Descripción enriquecida") },
                    minLines = 2, maxLines = 8,
                    modifier = Modifier.fillMaxWidth(),
                )

                // Each group is single-choice. The option strings are the exact values kept in
                // state and sent in the payload.
                PillsRow("Tipo",
                    listOf("plan", "quehacer", "tarea", "historia", "mixto", "consulta"),
                    tipo, { tipo = it },
                )
                PillsRow("Origen",
                    listOf("chat", "webapp", "android", "agente", "voz", "reunion", "email", "otro"),
                    origen, { origen = it },
                )
                // Only this group passes colorOf, so only the selected priority pill gets a
                // per-value color. The other groups use the accent color.
                PillsRow("Prioridad",
                    listOf("critica", "alta", "media", "baja"),
                    prioridad, { prioridad = it },
                    colorOf = ::priorityColor,
                )
                PillsRow("Status",
                    listOf("sin_iniciar", "en_preparacion", "agendado", "en_proceso",
                        "pausado", "con_impedimento", "para_revision",
                        "para_reestructurar", "terminado"),
                    status, { status = it },
                )

                OutlinedTextField(
                    value = notasProceso, onValueChange = { notasProceso = it },
                    label = { Text("Notas de proceso") },
                    placeholder = { Text("Avances, bloqueos, decisiones") },
                    minLines = 2, maxLines = 6,
                    modifier = Modifier.fillMaxWidth(),
                )

                // Shows the last load or save failure. save() clears it when a new attempt starts.
                error?.let {
                    Text(it, color = Abior.accentDanger, fontSize = 12.sp)
                }

                Button(
                    onClick = ::save,
                    enabled = alias.isNotBlank() && !saving,
                    colors = ButtonDefaults.buttonColors(containerColor = Abior.accentPrimary),
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // During a save, the button keeps its width and swaps its label for a small
                    // spinner.
                    if (saving) {
                        CircularProgressIndicator(modifier = Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
                    } else Text(if (isEdit) "Guardar cambios" else "Crear solicitud")
                }
                Spacer(Modifier.height(48.dp))
            }
        }
    }
}

/**
 * Puts a small title above a FlowOfPills group. It holds no state of its own; the caller owns the
 * selected value.
 */
@Composable
private fun PillsRow(
    title: String,
    options: List<String>,
    selected: String,
    onSelect: (String) -> Unit,
    colorOf: ((String) -> Color)? = null,
) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(title, color = Abior.textSecondary, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
        FlowOfPills(options, selected, onSelect, colorOf)
    }
}

/**
 * Draws each option as a clickable rounded pill in a row that wraps. A pill is highlighted only
 * when it equals selected exactly, so a value outside the list, such as one loaded from the
 * server, highlights nothing but is still kept and saved. Tapping the pill that is already chosen
 * still calls onSelect.
 */
@Composable
private fun FlowOfPills(
    options: List<String>,
    selected: String,
    onSelect: (String) -> Unit,
    colorOf: ((String) -> Color)?,
) {
    androidx.compose.foundation.layout.FlowRow(
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        options.forEach { opt ->
            val isSelected = opt == selected
            // The selected pill uses colorOf's color when one is given, else the accent color. For
            // example, selecting "alta" under Prioridad uses priorityColor("alta").
            val bg = if (isSelected) (colorOf?.invoke(opt) ?: Abior.accentPrimary) else Abior.bgElevated
            val shape = RoundedCornerShape(14.dp)
            Surface(
                modifier = Modifier.clickable { onSelect(opt) },
                shape = shape,
                color = bg,
            ) {
                // Changes only the display label: underscores become spaces and the first letter
                // is capitalized, so "con_impedimento" shows as "Con impedimento". onSelect still
                // receives the raw option.
                Text(opt.replace('_', ' ').replaceFirstChar { it.uppercase() },
                    color = if (isSelected) Color.White else Abior.textSecondary,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                )
            }
        }
    }
}

/**
 * Maps the four priority values to fixed colors. Any other string gets the same color as "baja".
 */
internal fun priorityColor(p: String): Color = when (p) {
    "critica" -> Color(0xFFE53935)
    "alta" -> Color(0xFFFF9800)
    "media" -> Color(0xFF2196F3)
    "baja" -> Color(0xFF9E9E9E)
    else -> Color(0xFF9E9E9E)
}
