package art.abior.android.ui.shared

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import art.abior.android.data.model.QuehacerDto
import art.abior.android.data.model.TareaDto
import art.abior.android.ui.tasks.statusOrder
import kotlin.comparisons.nullsLast

// ─── Lista plana (ordenada por fecha límite) ─────────────────────────────────

@Composable
private fun ListaView(
    tareas: List<TareaDto>,
    onTareaClick: (String) -> Unit,
    onStatusChanged: (String, String) -> Unit
) {
    val sorted = remember(tareas) {
        // Tasks without fechaLimite go last; sortedWith is stable, so ties keep their input order.
        tareas.sortedWith(compareBy(nullsLast(naturalOrder())) { it.fechaLimite })
    }
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        sorted.forEach { t ->
            TareaRowSimple(t, onTareaClick, onStatusChanged)
        }
    }
}

// ─── Agrupación por quehacer (orden según lista de quehaceres) ───────────────

private fun groupByQuehacer(
    tareas: List<TareaDto>,
    quehaceres: List<QuehacerDto>
): List<QuehacerGroup> {
    val byQuehacerId = tareas.groupBy { it.quehacer ?: "" }
    val ordered = quehaceres.mapNotNull { q ->
        val list = byQuehacerId[q.id].orEmpty()
        // Quehaceres with no tareas get no group.
        if (list.isEmpty()) null
        else QuehacerGroup(q.id, q.alias.ifBlank { q.id.take(8) }, list)
    }.toMutableList()
    val knownIds = quehaceres.map { it.id }.toSet()
    // A task whose quehacer is null lands here because "" matches no known id, as does one
    // pointing at an id absent from the list; it appears in the orphan group and no other.
    val orphan = tareas.filter { (it.quehacer ?: "") !in knownIds }
    if (orphan.isNotEmpty()) {
        // Appended after the known groups, so orphans always come last.
        ordered += QuehacerGroup("__orphan__", "Sin quehacer asociado", orphan)
    }
    return ordered
}

// ─── Vista "Por quehacer": columnas por status del PROYECTO ─────────────────
//
// Cada columna representa una FASE del proyecto. Los quehaceres se reparten en
// esas columnas según su campo `status`.

private fun groupQuehaceresByStatusKanban(
    quehaceres: List<QuehacerDto>,
    tareas: List<TareaDto>
): Map<String, List<QuehacerWithTareas>> {
    val tareasByQuehacer = tareas.groupBy { it.quehacer ?: "" }
    val withTareas = quehaceres.map { q ->
        QuehacerWithTareas(q, tareasByQuehacer[q.id].orEmpty())
    }
    // A quehacer with null status goes under "sin_iniciar"; quehaceres with zero tareas are kept,
    // unlike groupByQuehacer.
    return withTareas.groupBy { it.quehacer.status ?: "sin_iniciar" }
}

@Composable
private fun KanbanPlanView(
    quehaceres: List<QuehacerDto>,
    tareas: List<TareaDto>,
    expandedQuehaceres: Set<String>,
    onToggleExpand: (String) -> Unit,
    onTareaClick: (String) -> Unit,
    onQuehacerStatusApply: suspend (String, String) -> String
) {
    // Regrouping only reruns when either list instance changes.
    val byStatus = remember(quehaceres, tareas) {
        groupQuehaceresByStatusKanban(quehaceres, tareas)
    }
    // Todas las columnas (incluso vacías) para que el usuario vea el flujo del
    // proyecto completo. Scroll horizontal cuando no caben en pantalla.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Only statuses listed in statusOrder get a column, so quehaceres whose status is not in
        // statusOrder are not shown.
        statusOrder.forEach { s ->
            val cell = byStatus[s].orEmpty()
            QuehacerKanbanColumn(
                s,
                cell,
                expandedQuehaceres,
                onToggleExpand,
                onTareaClick,
                onQuehacerStatusApply
            )
        }
    }
}
