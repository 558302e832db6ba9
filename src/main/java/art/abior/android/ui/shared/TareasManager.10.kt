package art.abior.android.ui.shared

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.model.QuehacerDto
import art.abior.android.data.model.TareaDto
import art.abior.android.ui.tasks.ClickableStatusPill
import art.abior.android.ui.theme.Abior

// Content of a quehacer's kanban card: status strip, header with status pill and
// task count, and the expandable list of its tareas.
@Composable
private fun QuehacerKanbanCardContent(
    sc: Color,
    quehacer: QuehacerDto,
    tareas: List<TareaDto>,
    currentStatus: MutableState<String?>,
    isExpanded: Boolean,
    hasTareas: Boolean,
    onStatusApply: suspend (QuehacerDto, String) -> Unit,
    onTareaClick: (TareaDto) -> Unit
) {
    // The status strip is the first child, so it sits flush along the card's top edge in colour
    // sc.
    Column(verticalArrangement = Arrangement.Top) {
        // ── Color indicator strip ──────────────────────────────────
        Box(
            Modifier
                .fillMaxWidth()
                .height(3.dp)
                .background(sc)
        )

        // ── Card header ────────────────────────────────────────────
        Row(
            Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Left column: content
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // Title
                Text(
                    quehacer.alias,
                    color = Abior.textPrimary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 2,
                    softWrap = false
                )

                // Description brief
                if (!quehacer.descBreve.isNullOrBlank()) {
                    // Reached only when descBreve is neither null nor blank, which also lets the
                    // compiler smart-cast it to a non-null String here.
                    Text(
                        quehacer.descBreve,
                        color = Abior.textMuted,
                        fontSize = 11.sp,
                        maxLines = 1,
                        softWrap = false
                    )
                }

                // Status and task count
                val applyStatus = remember<suspend (String) -> Unit>(onStatusApply, quehacer) {
                    { newStatus -> onStatusApply(quehacer, newStatus) }
                }
                // Keyed only on currentStatus, so the lambda stays the same across recompositions
                // and ClickableStatusPill is not handed a new callback each time. It writes the
                // chosen status straight into the shared state, so the pill shows the new value
                // before or without the server call.
                val updateStatus = remember(currentStatus) {
                    { newStatus: String -> currentStatus.value = newStatus }
                }
                ClickableStatusPill(
                    currentStatus.value,
                    "Cambiar status",
                    applyStatus,
                    updateStatus
                )
                // Simple Spanish plural: 1 gives "1 tarea", while 0 and 3 give "0 tareas" and "3
                // tareas".
                Text(
                    "${tareas.size} tarea${if (tareas.size == 1) "" else "s"}",
                    color = Abior.textMuted,
                    fontSize = 10.sp
                )
            }

            // Right column: chevron indicator
            if (hasTareas) {
                // Shown only when there are tareas, so an empty quehacer never suggests it can be
                // expanded. The icon and its content description both follow isExpanded.
                Icon(
                    if (isExpanded) Icons.Filled.KeyboardArrowDown else Icons.AutoMirrored.Filled.KeyboardArrowRight,
                    contentDescription = if (isExpanded) "Colapsar" else "Expandir",
                    modifier = Modifier.size(18.dp),
                    tint = Abior.accentPrimary
                )
            }
        }

        // ── Expanded tasks list ────────────────────────────────────
        if (isExpanded && hasTareas) {
            // Hairline divider between the header and the list. Drawn only together with the list,
            // so a collapsed card has no stray line.
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(Abior.borderDefault)
            )
            Column(
                Modifier.padding(horizontal = 8.dp, vertical = 6.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp)
            ) {
                // Lists every tarea in a plain Column without lazy loading, so every row is
                // composed at once however long the list is.
                tareas.forEach { tarea ->
                    TareaMiniRow(tarea, onTareaClick)
                }
            }
        }
    }
}
