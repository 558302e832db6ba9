package art.abior.android.ui.shared

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.model.QuehacerDto
import art.abior.android.data.model.TareaDto
import art.abior.android.ui.theme.Abior

// Gantt-style plan view: groups tasks under their parent quehacer and draws each group
// as an expandable row with a progress count, showing its tasks when expanded.
@Composable
private fun GanttPlanView(
    tareas: List<TareaDto>,
    quehaceres: List<QuehacerDto>,
    expandedQuehaceres: Set<String>,
    onToggleExpand: (String) -> Unit,
    onTareaClick: (String) -> Unit,
) {
    // Regrouping reruns only when the task or quehacer list instances change; a new expanded set
    // alone reuses the cached groups.
    val groups = remember(tareas, quehaceres) { groupByQuehacer(tareas, quehaceres) }
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        groups.forEach { group ->
            val expanded = group.id in expandedQuehaceres
            // Only the exact status "terminado" counts as done; a null status is treated as an
            // empty string, so it counts as pending. With 5 tasks and 3 terminated, the counter
            // reads "3/5".
            val completadas = group.tareas.count { it.status.orEmpty() == "terminado" }
            val total = group.tareas.size
            // The total > 0 guard keeps an empty group from reading as fully done, since 0 of 0
            // would otherwise count as complete.
            val todasCompletadas = total > 0 && completadas == total
            Column {
                // Header del quehacer: toggle + alias + contador done/total.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onToggleExpand(group.id) }
                        .padding(horizontal = 8.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        imageVector = if (expanded) Icons.Filled.KeyboardArrowDown else Icons.AutoMirrored.Filled.KeyboardArrowRight,
                        contentDescription = if (expanded) "Colapsar" else "Expandir",
                        modifier = Modifier.size(16.dp),
                        tint = Abior.accentPrimary,
                    )
                    Spacer(Modifier.width(6.dp))
                    // The weight makes the alias take the leftover width, pushing the counter to
                    // the right edge; with one line it is cut off rather than wrapping.
                    Text(
                        text = group.alias,
                        modifier = Modifier.weight(1f),
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium,
                        color = Abior.textPrimary,
                        maxLines = 1,
                    )
                    Text(
                        text = "$completadas/$total",
                        fontSize = 11.sp,
                        color = if (todasCompletadas) Color(0xFF4CAF50) else Abior.textMuted,
                        fontWeight = if (todasCompletadas) FontWeight.SemiBold else FontWeight.Normal,
                    )
                }
                // Collapsed groups do not compose their task list at all, so GanttView only runs
                // for expanded groups.
                if (expanded) {
                    Column(modifier = Modifier.padding(top = 4.dp)) {
                        GanttView(
                            tareas = group.tareas,
                            onTareaClick = onTareaClick,
                        )
                    }
                }
            }
        }
    }
}
