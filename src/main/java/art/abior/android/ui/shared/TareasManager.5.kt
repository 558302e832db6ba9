package art.abior.android.ui.shared

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.ui.tasks.statusColor
import art.abior.android.ui.tasks.statusLabel
import art.abior.android.ui.theme.Abior

// One kanban status column: a header with the status dot, label and item count,
// followed by a card for each quehacer.
@Composable
private fun QuehacerKanbanColumn(
    status: String,
    items: List<QuehacerWithTareas>,
    expandedQuehaceres: Set<String>,
    onToggleExpand: (String) -> Unit,
    onTareaClick: (String) -> Unit,
    onQuehacerStatusApply: suspend (quehacerId: String, status: String) -> String
) {
    // Computed once so the dot and the header label always share the same status colour.
    val sc = statusColor(status)
    Column(
        modifier            = Modifier
            .width(220.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(Abior.bgElevated)
            .padding(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Header row: dot, label, count.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(modifier = Modifier.size(8.dp).clip(CircleShape).background(sc))
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text       = statusLabel(status),
                modifier   = Modifier.weight(1f),
                color      = sc, fontSize = 12.sp, fontWeight = FontWeight.Bold
            )
            Text(text = items.size.toString(), color = Abior.textMuted, fontSize = 12.sp)
        }
        // An empty status still shows its header with a count of 0 plus a placeholder, so the
        // column keeps its place on the board.
        if (items.isEmpty()) {
            Text(
                text     = "Vacio",
                color    = Abior.textMuted,
                fontSize = 11.sp,
                modifier = Modifier.padding(vertical = 8.dp)
            )
        } else {
            // Cards render eagerly in a plain Column (no lazy list), so every quehacer in this
            // status is composed at once; expansion is looked up by quehacer id, so two items
            // sharing an id toggle together.
            items.forEach { qwt ->
                QuehacerKanbanCard(
                    quehacer    = qwt.quehacer,
                    tareas      = qwt.tareas,
                    expanded    = expandedQuehaceres.contains(qwt.quehacer.id),
                    onToggle    = { onToggleExpand(qwt.quehacer.id) },
                    onTareaClick = onTareaClick,
                    onStatusApply = onQuehacerStatusApply
                )
            }
        }
    }
}
