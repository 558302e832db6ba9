package art.abior.android.ui.shared

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.model.TareaDto
import art.abior.android.ui.tasks.statusColor
import art.abior.android.ui.tasks.statusLabel
import art.abior.android.ui.tasks.statusOrder
import art.abior.android.ui.theme.Abior

/**
 * Vista Kanban horizontal: una columna por estado, con scroll lateral.
 * Si el ancho de pantalla es suficiente caben todas; si no, hay que desplazar.
 */
@Composable
private fun KanbanView(
    tareas: List<TareaDto>,
    onTareaClick: (String) -> Unit,
    onStatusChanged: (String, String) -> Unit,
) {
    // Regrouping reruns only when the tareas list instance changes; a null status counts as
    // "sin_iniciar", and any status outside statusOrder is left out of every column.
    val grouped = remember(tareas) {
        statusOrder.associateWith { st ->
            tareas.filter { (it.status ?: "sin_iniciar") == st }
        }
    }
    // Each column is a fixed 220dp wide plus 10dp gaps, so the row scrolls sideways whenever their
    // sum exceeds the screen width.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Columns follow statusOrder, not the order tasks arrive in, so every known status shows a
        // column even with no tasks.
        statusOrder.forEach { st ->
            KanbanColumn(
                status = st,
                items = grouped[st].orEmpty(),
                onTareaClick = onTareaClick,
                onStatusChanged = onStatusChanged,
            )
        }
    }
}

@Composable
private fun KanbanColumn(
    status: String,
    items: List<TareaDto>,
    onTareaClick: (String) -> Unit,
    onStatusChanged: (String, String) -> Unit,
) {
    val color = statusColor(status)
    Column(
        modifier = Modifier
            .width(220.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(Abior.bgElevated)
            .padding(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Cabecera de la columna
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(modifier = Modifier.size(8.dp).clip(CircleShape).background(color))
            Spacer(Modifier.width(8.dp))
            Text(
                text = statusLabel(status),
                color = color,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f),
            )
            Text("${items.size}", color = Abior.textMuted, fontSize = 12.sp)
        }

        // An empty column still shows its header with a count of 0 and a placeholder, so it stays
        // visible.
        if (items.isEmpty()) {
            Text("Vacio", color = Abior.textMuted, fontSize = 11.sp,
                modifier = Modifier.padding(vertical = 8.dp))
        } else {
            // Items keep the order they had in tareas, since the filter preserves it.
            items.forEach { t ->
                TareaCard(t, onTareaClick, onStatusChanged)
            }
        }
    }
}
