/*
 * Edits a quehacer, or creates one when no id is given, with every field held as its own string
 * state so the text fields, pickers and save call share one set of values. When an id is given,
 * one fetch fills those states and the picker labels; nothing is fetched for a new quehacer. Only
 * one picker dialog shows at a time, chosen by a string key, and each writes an id and a display
 * label. Saving hands every state to saveQuehacer in a fixed argument order, together with the
 * saving flag that disables the button.
 */
package art.abior.android.ui.tasks

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.repository.CreationRepository
import art.abior.android.ui.shared.GafetePickerDialog
import art.abior.android.ui.shared.PlanPickerDialog
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The quehacer's text and number fields in the editor, with their labels (alias and desc come first, with placeholders). */
private val EDITOR_FIELDS = listOf(
    "desc_breve" to "Descripción breve", "contenido" to "Contenido", "prompt" to "Prompt", "contexto" to "Contexto",
    "fecha_limite" to "Fecha límite", "fecha_ejecucion" to "Fecha de ejecución",
    "est_tiempo_opt" to "Tiempo optimista (h)", "est_tiempo_peor" to "Tiempo pesimista (h)",
    "est_dinero_opt" to "Dinero optimista", "est_dinero_peor" to "Dinero pesimista",
    "cantidad" to "Cantidad", "tipo_especial" to "Tipo especial",
)

/**
 * Creates ([quehacerId] null) or edits a quehacer: alias, description and the other fields of
 * [buildBody], its status, plan, assignee and reviewer; saved through [saveQuehacer], which
 * reports a refused save with [showHttpError].
 */
@Composable
fun QuehacerEditorScreen(quehacerId: String?, onBack: () -> Unit, onSaved: (String) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val repository = remember { CreationRepository() }
    // One MutableState per key: alias and desc first, then EDITOR_FIELDS in order. The map is
    // remembered once, so the same instances survive recomposition and are the ones the save
    // reads.
    val fields = remember { (listOf("alias", "desc") + EDITOR_FIELDS.map { it.first }).associateWith { mutableStateOf("") } }
    // A new quehacer starts as "sin_iniciar", with the plan, assignee and reviewer ids empty.
    val status = remember { mutableStateOf("sin_iniciar") }
    val planId = remember { mutableStateOf("") }
    val asignadoAId = remember { mutableStateOf("") }
    val revisorId = remember { mutableStateOf("") }
    val isSaving = remember { mutableStateOf(false) }
    // Display text for the plan, asignado_a and revisor buttons, keyed the same way as picker. A
    // missing key shows a dash.
    var labels by remember { mutableStateOf(mapOf<String, String>()) }
    // Which picker is open: "status", "plan", "asignado_a", "revisor", or null for none.
    var picker by remember { mutableStateOf<String?>(null) }
    // Passed to the gafete picker. It is null for a new quehacer, or when the record has no string
    // value for it.
    var emprendimientoId by remember { mutableStateOf<String?>(null) }
    LaunchedEffect(quehacerId) {
        // A new quehacer keeps its blank defaults, and a failed or empty fetch also leaves the
        // form as it was.
        if (quehacerId == null) return@LaunchedEffect
        val data = runCatching { withContext(Dispatchers.IO) { fetchQuehacerDetail(quehacerId).body() } }.getOrNull() ?: return@LaunchedEffect
        // Only keys present in the record overwrite a field. A whole-number Double is shown
        // without its decimal part, so 3.0 becomes "3" while 2.5 stays "2.5"; any other value uses
        // toString.
        fields.forEach { (k, v) -> data[k]?.let { v.value = if (it is Double && it % 1.0 == 0.0) it.toLong().toString() else it.toString() } }
        // Status keeps its current value when the record has none or it isn't a string; the ids
        // below fall back to empty instead.
        status.value = data["status"] as? String ?: status.value
        planId.value = data["plan"] as? String ?: ""
        asignadoAId.value = data["asignado_a"] as? String ?: ""
        revisorId.value = data["revisor"] as? String ?: ""
        emprendimientoId = data["emprendimiento"] as? String
        // Each label prefers the name sent with the record and falls back to the raw id, which may
        // be empty.
        labels = mapOf("plan" to (data["plan_alias"] as? String ?: planId.value), "asignado_a" to (data["asignado_a_nombre"] as? String ?: asignadoAId.value),
            "revisor" to (data["revisor_nombre"] as? String ?: revisorId.value))
    }
    // getValue throws for any key outside alias, desc and EDITOR_FIELDS; every call below uses one
    // of those.
    fun f(key: String): MutableState<String> = fields.getValue(key)
    Column(Modifier.fillMaxSize().background(Abior.bgPrimary)) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { ComposableSingletonsQuehacerEditorScreenKt.backArrowIcon() }
            Text(if (quehacerId == null) "Nuevo quehacer" else "Editar quehacer", Modifier.weight(1f),
                color = Abior.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
        }
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp)) {
            OutlinedTextField(f("alias").value, { f("alias").value = it }, Modifier.fillMaxWidth(), label = { Text("Alias") },
                placeholder = ComposableSingletonsQuehacerEditorScreenKt.whatToDoPlaceholder, singleLine = true)
            OutlinedTextField(f("desc").value, { f("desc").value = it }, Modifier.fillMaxWidth(), label = { Text("Descripción") },
                placeholder = ComposableSingletonsQuehacerEditorScreenKt.detailsPlaceholder, minLines = 2)
            // The remaining fields render in EDITOR_FIELDS order, all as free text, so numbers and
            // dates are typed as strings.
            EDITOR_FIELDS.forEach { (key, label) ->
                OutlinedTextField(f(key).value, { f(key).value = it }, Modifier.fillMaxWidth(), label = { Text(label) })
            }
            // Each button only sets picker; the matching dialog at the end of the screen does the
            // choosing.
            TextButton(onClick = { picker = "status" }) { Text("Status: ${status.value}", color = Abior.accentPrimary) }
            TextButton(onClick = { picker = "plan" }) { Text("Plan: ${labels["plan"] ?: "—"}", color = Abior.accentPrimary) }
            TextButton(onClick = { picker = "asignado_a" }) { Text("Asignado a: ${labels["asignado_a"] ?: "—"}", color = Abior.accentPrimary) }
            TextButton(onClick = { picker = "revisor" }) { Text("Revisor: ${labels["revisor"] ?: "—"}", color = Abior.accentPrimary) }
            Spacer(Modifier.height(12.dp))
            // isSaving turns true before the coroutine starts, which disables the button on the
            // next recomposition. saveQuehacer receives that same state along with every field, in
            // the order of its parameters.
            Button(
                onClick = {
                    isSaving.value = true
                    scope.launch {
                        saveQuehacer(quehacerId, context, repository, onSaved, f("alias"), f("desc"), f("desc_breve"), f("contenido"),
                            f("prompt"), f("contexto"), status, planId, asignadoAId, revisorId, f("fecha_limite"), f("fecha_ejecucion"),
                            f("est_tiempo_opt"), f("est_tiempo_peor"), f("est_dinero_opt"), f("est_dinero_peor"), f("cantidad"),
                            f("tipo_especial"), isSaving)
                    }
                },
                enabled = f("alias").value.isNotBlank() && !isSaving.value,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = Abior.accentPrimary),
            ) { Text("Guardar") }
            Spacer(Modifier.height(32.dp))
        }
    }
    // p captures picker's value for the lambdas below, so the gafete callback still knows which
    // role it was opened for. Every choice and every dismissal sets picker back to null, which
    // closes the dialog. The plan picker stores the id and updates the label in one step. The
    // gafete picker writes to revisorId or asignadoAId by role, and labels the choice with the
    // first non-null of its display names, falling back to the id.
    when (val p = picker) {
        "status" -> StatusPickerSheet(status.value, f("alias").value, { status.value = it; picker = null }, { picker = null })
        "plan" -> PlanPickerDialog(onSelect = { planId.value = it.id; labels = labels + ("plan" to it.alias); picker = null }, onDismiss = { picker = null })
        "asignado_a", "revisor" -> GafetePickerDialog(emprendimientoId, onSelect = { g ->
            (if (p == "revisor") revisorId else asignadoAId).value = g.id
            labels = labels + (p to (g.nombreDisplay ?: g.displayLabel ?: g.userNombre ?: g.id)); picker = null
        }, onDismiss = { picker = null })
    }
}
