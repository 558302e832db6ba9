/*
 * Loads plans from every emprendimiento in the user context and shows them in one filterable list
 * where each plan's status can be changed in place. A one-time LaunchedEffect fetches the context,
 * then fetches one dashboard per emprendimiento on the IO dispatcher and pulls plans out of its
 * untyped "desar" map into PlanItem values. The plan list, the selected filter index and the plan
 * whose status picker is open are Compose state held in PlanesScreen, so the filter chips, the
 * rows and the dialog all recompose from the same planes list. A status change is written to
 * planes first and then sent with updatePlanStatusRequest, and the earlier status is put back if
 * that request does not succeed.
 */
package art.abior.android.ui.tasks

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import art.abior.android.ui.shared.AbiorTopBar
import art.abior.android.ui.theme.Abior

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Chip and dot colour for each status key. A key that is not in this map falls back to
 * Color(0xFF9E9E9E) at each place it is looked up.
 */
private val StatusColors = mapOf(
    "sin_iniciar" to Color(0xFF9E9E9E),
    "en_preparacion" to Color(0xFFFF9800),
    "agendado" to Color(0xFF2196F3),
    "en_proceso" to Color(0xFF00BCD4),
    "pausado" to Color(0xFFFF5722),
    "con_impedimento" to Color(0xFFF44336),
    "para_revision" to Color(0xFFAB47BC),
    "para_reestructurar" to Color(0xFFFF5722),
    "terminado" to Color(0xFF4CAF50),
)

/**
 * Fallback labels for the row chip, used only for statuses that its when does not list. With the
 * keys shown, that is "pausado".
 */
private val StatusLabels = mapOf(
    "sin_iniciar" to "Sin iniciar",
    "en_preparacion" to "En preparación",
    "agendado" to "Agendado",
    "en_proceso" to "En ejecución",
    "pausado" to "Pausado",
    "con_impedimento" to "Con impedimento",
    "para_revision" to "Para revisión",
    "para_reestructurar" to "Para reestructurar",
    "terminado" to "Terminado",
)

private val Filters = listOf(
    "en_proceso" to "En ejecución",
    "con_impedimento" to "Con impedimentos",
    "todos" to "Todos",
    "en_preparacion" to "En preparacion",
    "agendado" to "Agendado",
    "para_revision" to "Para revision",
    "para_reestructurar" to "Para reestructurar",
    "pausado" to "Pausado",
    "sin_iniciar" to "Sin iniciar",
    "terminado" to "Terminado",
)

/**
 * Shows the plan list. onPlanClick receives the tapped plan's id, and onLogoClick is passed on to
 * the top bar.
 */
@Composable
fun PlanesScreen(
    modifier: Modifier = Modifier,
    onLogoClick: () -> Unit = {},
    onPlanClick: (String) -> Unit = {},
) {
    // Stays true until the loading effect ends, whether the loading succeeded or failed.
    var isLoading by remember { mutableStateOf(true) }
    // Always assigned a new list rather than changed in place, so every update reaches Compose as
    // a state change.
    var planes by remember { mutableStateOf<List<PlanItem>>(emptyList()) }
    // Holds an index into Filters, not a key. The default 0 picks "en_proceso", so the screen
    // opens showing only plans in that status.
    var selectedFilter by remember { mutableStateOf(0) }
    // Non-null while the status dialog is open. It holds the plan as it was when its chip was
    // tapped.
    var statusPickerItem by remember { mutableStateOf<PlanItem?>(null) }
    val scope = rememberCoroutineScope()

    // Load all plans from all emps
    LaunchedEffect(Unit) {
        // The effect is keyed on Unit, so the fetch runs once each time the screen enters
        // composition. If the context request throws, the outer catch leaves planes empty and
        // isLoading is still cleared.
        try {
            val resp = withContext(Dispatchers.IO) { fetchUserContextResponse() }
            if (resp.isSuccessful) {
                val ctx = resp.body() ?: return@LaunchedEffect
                val allPlanes = mutableListOf<PlanItem>()
                // Dashboards are fetched one after another. A failure is caught inside the loop,
                // so one failing emprendimiento drops only its own plans.
                for (emp in ctx.emprendimientos) {
                    try {
                        val dashResp = withContext(Dispatchers.IO) { fetchDashboardResponse(emp) }
                        if (dashResp.isSuccessful) {
                            val d = dashResp.body() ?: continue
                            // Plans are read from body["desar"]["planes"]. If either level is
                            // missing or has another type, this emprendimiento adds no plans.
                            val desar = d["desar"] as? Map<*, *>
                            @Suppress("UNCHECKED_CAST")
                            val planList = desar?.get("planes") as? List<Map<*, *>>
                            for (p in planList.orEmpty()) {
                                // The continue inside the id argument skips a plan with no string
                                // id before any PlanItem is built. Other missing fields get
                                // defaults; for example, a plan without "status" becomes
                                // "sin_iniciar".
                                allPlanes.add(PlanItem(
                                    id = p["id"] as? String ?: continue,
                                    alias = p["alias"] as? String ?: "",
                                    emprendimientoAlias = emp.alias,
                                    status = p["status"] as? String ?: "sin_iniciar",
                                    descBreve = p["desc_breve"] as? String ?: "",
                                ))
                            }
                        }
                    } catch (e: Exception) {}
                }
                // Assigned once, after all dashboards are read, so the list appears in one step.
                // Plans keep the emprendimiento order first, then each dashboard's order.
                planes = allPlanes
            }
        } catch (e: Exception) {}
        isLoading = false
    }

    val selectedKey = Filters.getOrNull(selectedFilter)?.first ?: "todos"
    // Recomputed from planes on every recomposition. For example, with the "en_proceso" filter
    // active, changing a plan to "pausado" removes its row at once.
    val filtered = if (selectedKey == "todos") planes
    else planes.filter { it.status == selectedKey }

    LazyColumn(
        modifier = modifier.fillMaxSize().background(Abior.bgPrimary),
        contentPadding = PaddingValues(bottom = 80.dp),
    ) {
        item {
            AbiorTopBar(showLogo = true, onLogoClick = onLogoClick)
        }
        item {
            Text(
                "Planes",
                modifier = Modifier.padding(start = 20.dp, top = 8.dp),
                color = Abior.textPrimary,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
            )
        }

        // Filters with colored chips
        item {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Filters.forEachIndexed { index, (key, label) ->
                    val isSelected = selectedFilter == index
                    val chipColor = if (key == "todos") Abior.accentPrimary
                    else StatusColors[key] ?: Color(0xFF9E9E9E)
                    val bg = if (isSelected) chipColor else Abior.bgElevated
                    Surface(
                        modifier = Modifier.clickable { selectedFilter = index },
                        shape = RoundedCornerShape(10.dp),
                        color = bg,
                    ) {
                        Text(label,
                            modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
                            color = if (isSelected) Color.White else Abior.textMuted,
                            fontSize = 13.sp)
                    }
                }
            }
        }

        item { Spacer(Modifier.height(8.dp)) }

        // While loading, the spinner replaces the "No hay planes" message even though planes is
        // still empty.
        if (isLoading) {
            item {
                Box(Modifier.fillMaxWidth().padding(vertical = 24.dp),
                    contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = Abior.accentPrimary, modifier = Modifier.size(32.dp))
                }
            }
        } else if (filtered.isEmpty()) {
            item {
                Text(
                    "No hay planes",
                    modifier = Modifier.padding(20.dp),
                    color = Abior.textMuted,
                    fontSize = 14.sp,
                )
            }
        } else {
            // Plan ids are used as LazyColumn keys, which Compose requires to be unique, so the
            // same id must not appear twice across emprendimientos.
            items(filtered, key = { it.id }) { item ->
                val statusColor = StatusColors[item.status] ?: Color(0xFF9E9E9E)
                // Labels for the row chip. "con_impedimento" reads "Con impedimentos" here but
                // "Con impedimento" in the dialog. A status missing from both this when and
                // StatusLabels shows its raw key.
                val statusLabel = when (item.status) {
                    "en_proceso" -> "En ejecución"
                    "con_impedimento" -> "Con impedimentos"
                    "para_revision" -> "Para revisión"
                    "para_reestructurar" -> "Para reestructurar"
                    "en_preparacion" -> "En preparación"
                    "agendado" -> "Agendado"
                    "sin_iniciar" -> "Sin iniciar"
                    "terminado" -> "Terminado"
                    else -> StatusLabels[item.status] ?: item.status
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onPlanClick(item.id) }
                        .padding(horizontal = 20.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Status chip (clickable to change)
                    Surface(
                        modifier = Modifier.clickable { statusPickerItem = item },
                        shape = CircleShape,
                        color = statusColor.copy(alpha = 0.30f),
                    ) {
                        Text(statusLabel,
                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                            color = statusColor, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                    }
                    Spacer(Modifier.width(4.dp))
                    Column(Modifier.weight(1f)) {
                        // Falls back to the alias when descBreve is empty, so the alias can then
                        // appear on both lines.
                        Text(item.descBreve.ifEmpty { item.alias }, maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                            color = Abior.textPrimary, fontSize = 15.sp)
                        Text(item.alias, color = Abior.textMuted, fontSize = 12.sp)
                    }
                }
            }
        }
    }

    // Status picker dialog
    statusPickerItem?.let { item ->
        AlertDialog(
            onDismissRequest = { statusPickerItem = null },
            confirmButton = {},
            title = { Text("Estado", color = Abior.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold) },
            text = {
                Column {
                    Text(item.alias, color = Abior.textMuted, fontSize = 13.sp, maxLines = 2,
                        overflow = TextOverflow.Ellipsis)
                    Spacer(Modifier.height(16.dp))
                    val orderedStatuses = listOf(
                        "en_proceso" to "En ejecución",
                        "con_impedimento" to "Con impedimento",
                        "en_preparacion" to "En preparacion",
                        "agendado" to "Agendado",
                        "para_revision" to "Para revision",
                        "para_reestructurar" to "Para reestructurar",
                        "pausado" to "Pausado",
                        "sin_iniciar" to "Sin iniciar",
                        "terminado" to "Terminado",
                    )
                    orderedStatuses.forEach { (key, label) ->
                        val isCurrent = key == item.status
                        val color = StatusColors[key] ?: Color(0xFF9E9E9E)
                        Row(
                            modifier = Modifier.fillMaxWidth()
                                .clip(RoundedCornerShape(10.dp))
                                .background(if (isCurrent) color.copy(alpha = 0.15f) else Color.Transparent)
                                .clickable {
                                    // Tapping the current status does nothing and leaves the
                                    // dialog open. With an empty confirmButton, the dialog closes
                                    // only through onDismissRequest or by picking another status.
                                    if (!isCurrent) {
                                        // The new status is shown before the server answers, so
                                        // the row chip and the filter react at once.
                                        planes = planes.map {
                                            if (it.id == item.id) it.copy(status = key) else it
                                        }
                                        // The dialog closes before the request starts. The
                                        // coroutine below uses the captured item and key, not
                                        // statusPickerItem.
                                        statusPickerItem = null
                                        // Runs in the screen's remembered scope, so it is
                                        // cancelled if PlanesScreen leaves composition before the
                                        // request returns.
                                        scope.launch {
                                            val saved = try {
                                                withContext(Dispatchers.IO) {
                                                    // `updatePlanStatusRequest` runs on the IO dispatcher. A
                                                    // `false` result or a thrown exception
                                                    // undoes the change.
                                                    updatePlanStatusRequest(item.id, key).isSuccessful
                                                }
                                            } catch (e: Exception) { false }
                                            // Revert the optimistic change if the save failed
                                            if (!saved) {
                                                // Puts back item.status, which is the status
                                                // captured when the dialog opened, for the plan with
                                                // the same id.
                                                planes = planes.map {
                                                    if (it.id == item.id) it.copy(status = item.status) else it
                                                }
                                            }
                                        }
                                    }
                                }
                                .padding(horizontal = 12.dp, vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Coloured dot using the same status colour as the row chips.
                            Box(modifier = Modifier.size(12.dp).clip(CircleShape).background(color))
                            Spacer(Modifier.width(12.dp))
                            Text(label, color = if (isCurrent) color else Abior.textPrimary,
                                fontSize = 15.sp,
                                fontWeight = if (isCurrent) FontWeight.Bold else FontWeight.Normal,
                                modifier = Modifier.weight(1f))
                            // The check mark, bold text and tint all mark the plan's current
                            // status.
                            if (isCurrent) {
                                Icon(Icons.Outlined.Check, null, tint = color,
                                    modifier = Modifier.size(18.dp))
                            }
                        }
                    }
                }
            },
            containerColor = Abior.bgElevated,
        )
    }
}
