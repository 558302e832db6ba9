package art.abior.android.ui.shared

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Checklist
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import art.abior.android.data.model.QuehacerDto
import art.abior.android.data.model.TareaDto
import kotlin.comparisons.compareBy
import kotlin.comparisons.nullsLast

// ListaPlanView lists the task groups as collapsible sections, each holding its task rows.

// ── Vista: LISTA_PLAN ────────────────────────────────────────────────────────

@Composable
private fun ListaPlanView(
    tareas: List<TareaDto>,
    quehaceres: List<QuehacerDto>,
    collapsedQuehaceres: Set<String>,
    onToggleCollapse: (String) -> Unit,
    onTareaClick: (String) -> Unit,
    onStatusChanged: (String, String) -> Unit
) {
    // Grouping runs again only when the task or group lists change, so toggling a section reuses
    // the cached groups.
    val grupos = remember(tareas, quehaceres) { groupByQuehacer(tareas, quehaceres) }

    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        grupos.forEach { grupo ->
            val expanded = grupo.id !in collapsedQuehaceres
            CollapsibleSection(
                icon = Icons.Outlined.Checklist,
                title = grupo.alias,
                subtitle = "${grupo.tareas.size} tareas",
                expanded = expanded,
                onToggle = { onToggleCollapse(grupo.id) }
            ) {
                // The sort is not remembered and reruns on every recomposition of this content. It
                // is stable, so tasks with equal waits keep their group order.
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Tasks without a value sort last
                    grupo.tareas
                        .sortedWith(compareBy(nullsLast()) { it.waitMinutos })
                        .forEach { t ->
                            TareaRowSimple(
                                t = t,
                                onTareaClick = onTareaClick,
                                onStatusChanged = onStatusChanged
                            )
                        }
                }
            }
        }
    }
}
