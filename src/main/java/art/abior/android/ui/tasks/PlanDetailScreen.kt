/*
 * Shows one plan inside the shared department detail frame, choosing each tab's body from the main
 * and sub-tab labels the frame passes back. The plan record, its dashboard and its quehaceres are
 * fetched once per plan id into local state that several tabs and dialogs read. The status is
 * copied out of the record so the pill can change it without a reload. The template, quick-tarea
 * and new-criterion dialogs sit outside the frame and are driven by flags and counters; a
 * successful creation bumps a counter that the matching list receives as its refresh trigger.
 */
package art.abior.android.ui.tasks

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.QuehacerDto
import art.abior.android.ui.desar.errores.ErrorListScreen
import art.abior.android.ui.shared.AvisosTab
import art.abior.android.ui.shared.CondicionantesSection
import art.abior.android.ui.shared.CrearTareaMiniDialog
import art.abior.android.ui.shared.CriteriosAceptacionSection
import art.abior.android.ui.shared.DepartmentDetailScreen
import art.abior.android.ui.shared.DetailFieldsCard
import art.abior.android.ui.shared.DetailMenuAction
import art.abior.android.ui.shared.DetonantesSection
import art.abior.android.ui.shared.LocalOnSearchResultClick
import art.abior.android.ui.shared.ParentRecordsTab
import art.abior.android.ui.shared.PlantillaDialog
import art.abior.android.ui.shared.QuehacerOption
import art.abior.android.ui.shared.RecordListTab
import art.abior.android.ui.shared.RecurrenciaSection
import art.abior.android.ui.shared.SUB_TAB_MODELS
import art.abior.android.ui.shared.ScrollingTab
import art.abior.android.ui.shared.TareasManager
import art.abior.android.ui.shared.TareasViewMode
import art.abior.android.ui.shared.TareasViewModeToggle
import art.abior.android.ui.shared.enumSaver
import art.abior.android.ui.shared.recordFields
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The main tabs of a plan with their sub-tabs: Resumen's and Desarrollo's enums; the other
 * departments list the models the department sub-tabs name ([SUB_TAB_MODELS]).
 */
private val PLAN_TABS = PlanMainTab.entries.map { tab ->
    tab.label to when (tab) {
        // Each main tab pairs its label with its sub-tab labels; for Resumen and Desarrollo these
        // are the enum labels in declaration order.
        PlanMainTab.Resumen -> PlanResumenTab.entries.map { it.label }
        // Any other tab takes the SUB_TAB_MODELS keys that start with its label and a slash, and
        // keeps what follows the first slash: a key "A/B/C" under tab "A" yields the sub-tab
        // "B/C". A tab with no such key gets an empty list, which the screen treats as a
        // fields-only tab.
        PlanMainTab.Desarrollo -> PlanDesarTab.entries.map { it.label }
        else -> SUB_TAB_MODELS.keys.filter { it.startsWith("${tab.label}/") }.map { it.substringAfter('/') }
    }
}

/**
 * A plan: Resumen holds its status, fields and dashboard, its quehaceres, acceptance criteria,
 * recurrence, triggers and conditions, and its avisos; Desarrollo's Tareas the tareas board of the
 * plan (with the quick-create dialog), Impedimentos and Errores their lists by plan; Legal its
 * fields; the other sub-tabs list their model under the plan, "+" creating one ([onCreate] gets
 * the model type).
 */
@Composable
fun PlanDetailScreen(
    planId: String,
    onBack: () -> Unit,
    onEdit: () -> Unit = {},
    onCreate: (String) -> Unit = {},
    onTareaClick: (String) -> Unit = {},
) {
    val api = ApiClient.api
    val open = LocalOnSearchResultClick.current
    // data and dashboard stay empty maps, and quehaceres an empty list, until their fetch returns,
    // and also when it fails. This lets every tab render from the first frame.
    var data by remember { mutableStateOf<Map<String, Any?>>(emptyMap()) }
    var dashboard by remember { mutableStateOf<Map<String, Any?>>(emptyMap()) }
    var quehaceres by remember { mutableStateOf<List<QuehacerDto>>(emptyList()) }
    // Status is kept apart from data so the pill can show a change it has just saved without
    // refetching the plan. It is null until the plan loads.
    var status by remember { mutableStateOf<String?>(null) }
    var showPlantilla by remember { mutableStateOf(false) }
    var showCrearTarea by remember { mutableStateOf(false) }
    // tareasRefresh and criteriosRefresh only ever grow. Each increment is passed on as a refresh
    // trigger, so the matching list reloads after a creation.
    var tareasRefresh by remember { mutableIntStateOf(0) }
    // nuevoCriterio is both the dialog flag and its text: null means closed, and an empty string
    // opens the dialog blank.
    var nuevoCriterio by remember { mutableStateOf<String?>(null) }
    var criteriosRefresh by remember { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Saved with enumSaver, so the chosen view mode survives recreation of the screen, unlike the
    // plain remembered flags above; it starts at Kanban.
    var viewMode by rememberSaveable(stateSaver = enumSaver()) { mutableStateOf(TareasViewMode.Kanban) }
    // Runs again whenever planId changes. The three fetches run one after another on the IO
    // dispatcher, and a thrown error or a null body becomes an empty value, so one failed call
    // doesn't stop the next. Status is read right after the record so the pill can show it before
    // the other two calls finish.
    LaunchedEffect(planId) {
        data = runCatching { withContext(Dispatchers.IO) { fetchPlanDetail(planId).body() } }.getOrNull().orEmpty()
        status = data["status"] as? String
        dashboard = runCatching { withContext(Dispatchers.IO) { fetchPlanDashboard(api, planId).body() } }.getOrNull().orEmpty()
        quehaceres = runCatching { withContext(Dispatchers.IO) { fetchPlanQuehaceres(planId).body()?.results } }.getOrNull().orEmpty()
    }
    // Empty until the plan loads. It serves as the frame's title and is passed to the status pill
    // and the template dialog.
    val alias = data["alias"] as? String ?: ""
    // An extra menu entry handed to the frame; it only raises the flag that shows PlantillaDialog
    // below.
    val plantilla = DetailMenuAction(Icons.Outlined.ContentCopy, "Usar como plantilla") { showPlantilla = true }
    // The trailing lambda receives the selected main and sub labels from PLAN_TABS and emits that
    // tab's body.
    DepartmentDetailScreen("plan", planId, alias, PLAN_TABS, onBack, onEdit, listOf(plantilla)) { main, sub ->
        val desar = PlanDesarTab.entries.firstOrNull { it.label == sub }
        when {
            // Checked before the next branch, which catches every other Resumen sub-tab; swapping
            // the two would hide General behind the avisos list.
            main == PlanMainTab.Resumen.label && sub == PlanResumenTab.General.label -> ScrollingTab {
                Spacer(Modifier.height(12.dp))
                // The pill gets a handler that saves a new status for this plan, plus a callback
                // that writes the result into local status so the pill redraws without a reload.
                ClickableStatusPill(status, alias, planStatusHandler(planId), { status = it })
                Spacer(Modifier.height(12.dp))
                // Plan fields and dashboard fields go into one card, plan fields first; both lists
                // are empty until loaded.
                DetailFieldsCard(recordFields(data) + recordFields(dashboard))
                Text("Quehaceres", Modifier.padding(top = 16.dp, bottom = 4.dp), color = Abior.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                // One tappable row per quehacer, opened through the search-result handler taken
                // from the composition local rather than through a parameter of this screen.
                quehaceres.forEach { q ->
                    Text(q.alias, Modifier.fillMaxWidth().clickable { open("quehacer", q.id) }.padding(vertical = 10.dp),
                        color = Abior.textPrimary, fontSize = 15.sp)
                }
                // Create only opens the dialog below with empty text. The section reloads when
                // criteriosRefresh is bumped after a successful save.
                CriteriosAceptacionSection(planId = planId, onCreate = { nuevoCriterio = "" }, refreshTrigger = criteriosRefresh)
                // The content type "desar.plan" is the same string that tags new criteria in the
                // dialog below.
                RecurrenciaSection("desar.plan", planId)
                DetonantesSection("desar.plan", planId)
                CondicionantesSection("desar.plan", planId)
            }
            // Any Resumen sub-tab other than General shows avisos, given one loader for the
            // flagged ones and one for the full list.
            main == PlanMainTab.Resumen.label -> AvisosTab({ fetchPlanAvisosFlagged(api, planId) }, { fetchPlanAvisos(api, planId) })
            // desar is matched by sub label alone, whatever the main tab is. The Tareas board
            // scrolls as one whole column.
            desar == PlanDesarTab.Tareas -> Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp)) {
                Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    TareasViewModeToggle(selected = viewMode, onSelect = { viewMode = it }, modifier = Modifier.weight(1f))
                    // Opens CrearTareaMiniDialog; a created tarea bumps tareasRefresh, which
                    // reloads the board below.
                    IconButton(onClick = { showCrearTarea = true }) {
                        Icon(Icons.Filled.Add, contentDescription = "Agregar", tint = Abior.accentPrimary)
                    }
                }
                TareasManager(viewMode = viewMode, onTareaClick = onTareaClick, planId = planId, refreshTrigger = tareasRefresh)
            }
            desar == PlanDesarTab.Impedimentos ->
                RecordListTab("impedimento", { fetchImpedimentosByPlan(planId) }) { onCreate("impedimento") }
            // Error rows open through the same search-result handler as quehaceres. Creation is
            // handed to the caller with the "error" model type.
            desar == PlanDesarTab.Errores -> ErrorListScreen(planId = planId, onCreate = { onCreate("error") }, onItemClick = { open("error", it) })
            // A main tab whose sub-tab list is empty arrives with an empty sub label and shows
            // only the plan's own fields.
            sub.isEmpty() -> ScrollingTab { DetailFieldsCard(recordFields(data)) }
            else -> {
                // Desarrollo sub-tabs carry their own model type. Others are looked up by
                // "main/sub", which matches the keys PLAN_TABS was built from; getValue throws for
                // a pair that has no key.
                val model = desar?.modelType ?: SUB_TAB_MODELS.getValue("$main/$sub")
                // Lists the model's records that belong to this plan; "+" passes the same model
                // type to onCreate.
                ParentRecordsTab(model, "plan", planId) { onCreate(model) }
            }
        }
    }
    // Once a plan is created from this one as a template, the dialog closes and the new plan
    // opens.
    if (showPlantilla) PlantillaDialog(planId = planId, planAlias = alias, onDismiss = { showPlantilla = false },
        onCreated = { showPlantilla = false; open("plan", it) })
    // Offers this plan's loaded quehaceres and its emprendimiento id, which is null if the record
    // has no string value for it. Asking for a new quehacer first closes the dialog, then hands
    // off to onCreate.
    if (showCrearTarea) CrearTareaMiniDialog(
        onCreated = { tareasRefresh++; showCrearTarea = false }, onDismiss = { showCrearTarea = false }, planId = planId,
        quehaceres = quehaceres.map { QuehacerOption(it.id, it.alias) }, emprendimientoId = data["emprendimiento"] as? String,
        onCreateNewQuehacerRequested = { showCrearTarea = false; onCreate("quehacer") },
    )
    // Shown while nuevoCriterio is non-null. Each keystroke writes back into nuevoCriterio, so
    // texto is always the current draft.
    nuevoCriterio?.let { texto ->
        AlertDialog(
            onDismissRequest = { nuevoCriterio = null },
            title = { Text("Nuevo criterio") },
            text = { OutlinedTextField(texto, { nuevoCriterio = it }, label = { Text("Criterio") }) },
            confirmButton = {
                TextButton(enabled = texto.isNotBlank(), onClick = {
                    scope.launch {
                        // Ties the new criterion to this plan by content type and object id. The
                        // text is trimmed, and blank text never reaches this point because Crear
                        // is disabled for it.
                        val body = mapOf("content_type_model" to "desar.plan", "object_id" to planId, "alias" to texto.trim())
                        // A thrown call becomes null and is reported the same way as a refused
                        // one.
                        val resp = runCatching { withContext(Dispatchers.IO) { api.createCriterioAceptacion(body) } }.getOrNull()
                        // On success the dialog closes and the criteria reload. Otherwise the
                        // dialog keeps its text and a Toast shows "Error 400" for a refused status
                        // 400, or just "Error" after the trim when there was no response.
                        if (resp?.isSuccessful == true) { nuevoCriterio = null; criteriosRefresh++ }
                        else Toast.makeText(context, "Error ${resp?.code() ?: ""}".trim(), Toast.LENGTH_LONG).show()
                    }
                }) { Text("Crear") }
            },
            dismissButton = { TextButton(onClick = { nuevoCriterio = null }) { Text("Cancelar") } },
        )
    }
}
