/*
 * Shows one tarea. It loads the record and its acceptance criteria when the id changes, then
 * renders a header with a menu, a status pill, the fields, a checkable criteria list and the
 * consumo, recurrence, trigger and condition sections. Status lives apart from the record so the
 * pill can update it after a save. The criteria list is shared state handed to the toggle call.
 */
package art.abior.android.ui.tasks

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.model.CriterioAceptacionDto
import art.abior.android.ui.desar.consumo.ConsumosSection
import art.abior.android.ui.desar.consumo.TareaConsumosExecutionSection
import art.abior.android.ui.shared.CondicionantesSection
import art.abior.android.ui.shared.DetailFieldsCard
import art.abior.android.ui.shared.DetailOptionsMenu
import art.abior.android.ui.shared.DetonantesSection
import art.abior.android.ui.shared.NotificationBellAuto
import art.abior.android.ui.shared.RecurrenciaSection
import art.abior.android.ui.shared.defaultDetailMenuActions
import art.abior.android.ui.shared.recordFields
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A tarea: its status pill, fields, acceptance criteria (each toggled fulfilled or not), planned
 * consumos and their execution, recurrence, triggers and conditions.
 */
@Composable
fun TareaDetailScreen(tareaId: String, onBack: () -> Unit = {}, onEdit: () -> Unit = {}) {
    // Empty until the fetch returns, and it stays empty if the fetch fails, so the fields card and
    // the alias render blank.
    var data by remember { mutableStateOf<Map<String, Any?>>(emptyMap()) }
    var status by remember { mutableStateOf<String?>(null) }
    // A MutableState rather than a delegated var, because toggleCriterio is handed the state
    // itself, along with the row index, to update the list.
    val criteriosState = remember { mutableStateOf<List<CriterioAceptacionDto>>(emptyList()) }
    var menuExpanded by remember { mutableStateOf(false) }
    // One key for the planned consumos and their execution, so a confirmation shows in both.
    val consumosRefresh = remember { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()
    // Fetches the record first and then the criteria, both on IO. A failure or null body gives an
    // empty map or list, and the second fetch runs either way.
    LaunchedEffect(tareaId) {
        data = runCatching { withContext(Dispatchers.IO) { fetchTarea(tareaId).body() } }.getOrNull().orEmpty()
        status = data["status"] as? String
        criteriosState.value = runCatching { withContext(Dispatchers.IO) { fetchTareaCriterios(tareaId).body()?.results } }.getOrNull().orEmpty()
    }
    // Empty until loaded; it is shown as the title and passed to the pill and the options menu.
    val alias = data["alias"] as? String ?: ""
    Column(Modifier.fillMaxSize().background(Abior.bgPrimary)) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { ComposableSingletonsTareaDetailScreenKt.backArrowIcon() }
            Text("Detalle de Tarea", Modifier.weight(1f), color = Abior.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
            NotificationBellAuto()
            Box {
                IconButton(onClick = { menuExpanded = true }) { ComposableSingletonsTareaDetailScreenKt.moreMenuIcon() }
                // The menu gets the default actions for this tarea, and onEdit is forwarded for
                // the edit entry.
                DetailOptionsMenu(menuExpanded, { menuExpanded = false }, defaultDetailMenuActions(tareaId, "tarea", alias, onEdit = onEdit))
            }
        }
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp)) {
            // The update runs on IO and its response is turned into the pill's error form. The
            // pill then hands back the new status, which is written to local status.
            ClickableStatusPill(status, alias, { withContext(Dispatchers.IO) { updateTareaStatus(tareaId, it) }.toStatusPillError() }, { status = it })
            Spacer(Modifier.height(12.dp))
            Text(alias, color = Abior.textPrimary, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(8.dp))
            // The alias is already the large title above, so its row is dropped from the card.
            DetailFieldsCard(recordFields(data).filter { it.first != "Alias" })
            // The whole Criterios block, heading included, is hidden when there are no criteria or
            // they failed to load.
            if (criteriosState.value.isNotEmpty()) {
                Text("Criterios", Modifier.padding(top = 16.dp), color = Abior.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                // The whole row is the click target. A tap launches toggleCriterio with the
                // criterion, the shared list and its index.
                criteriosState.value.forEachIndexed { i, c ->
                    Row(Modifier.fillMaxWidth().clickable { scope.launch { toggleCriterio(c, criteriosState, i) } },
                        verticalAlignment = Alignment.CenterVertically) {
                        // With onCheckedChange null, the box only shows the state and handles no
                        // taps of its own, so the row's click is the one toggle.
                        Checkbox(checked = c.cumplido, onCheckedChange = null)
                        // Fulfilled criteria are drawn muted.
                        Text(c.alias, color = if (c.cumplido) Abior.textMuted else Abior.textPrimary, fontSize = 14.sp)
                    }
                }
            }
            // Planned consumos need the record's emprendimiento, so they are skipped until it
            // loads or when it is missing; the execution section below shows regardless.
            Spacer(Modifier.height(16.dp))
            (data["emprendimiento"] as? String)?.let { ConsumosSection(tareaId = tareaId, emprendimientoId = it, refreshTrigger = consumosRefresh) }
            Spacer(Modifier.height(8.dp))
            TareaConsumosExecutionSection(tareaId = tareaId, refreshKey = consumosRefresh)
            // Each section is keyed by the "desar.tarea" content type and this tarea's id.
            RecurrenciaSection("desar.tarea", tareaId)
            DetonantesSection("desar.tarea", tareaId)
            CondicionantesSection("desar.tarea", tareaId)
            Spacer(Modifier.height(32.dp))
        }
    }
}
