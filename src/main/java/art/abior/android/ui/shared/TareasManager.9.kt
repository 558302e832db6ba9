package art.abior.android.ui.shared

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.model.QuehacerDto
import art.abior.android.data.model.TareaDto
import art.abior.android.ui.tasks.statusColor
import art.abior.android.ui.theme.Abior

/**
 * Pasa el nuevo estado [it] de la tarea [t] a [onStatusChanged].
 */
internal fun tareaCardLambda125(onStatusChanged: (String, String) -> Unit, t: TareaDto, it: String) {
    // The task id is taken from t, so the callback gets the id and the new status in that order.
    onStatusChanged(t.id, it)
}

@Composable
private fun QuehacerKanbanCard(
    quehacer: QuehacerDto,
    tareas: List<TareaDto>,
    isExpanded: Boolean,
    onToggle: () -> Unit,
    onTareaClick: (String) -> Unit,
    onStatusApply: suspend (qId: String, newStatus: String) -> String,
) {
    // The card's status color is computed once per recomposition and drives the side bar. The pill
    // in the header reads quehacer.status directly, not currentStatus.
    val sc = statusColor(quehacer.status)
    val hasTareas  = tareas.isNotEmpty()

    // Keyed on both id and status, so a new status from the parent resets the local value. If it
    // were not keyed on status, a status pushed in from outside would be hidden by a stale local
    // value. A null status shows as "sin_iniciar".
    var currentStatus       by remember(quehacer.id, quehacer.status) { mutableStateOf(quehacer.status ?: "sin_iniciar") }

    // A tap on the card toggles expansion only when there are tasks. With an empty list the card
    // does nothing on tap, because there is nothing to expand.
    Surface(
        modifier        = Modifier.fillMaxWidth().clickable(enabled = hasTareas, onClick = { onToggle() }),
        shape           = RoundedCornerShape(8.dp),
        color           = Abior.bgPrimary,
    ) {
        Box(Modifier.fillMaxWidth()) {
            // Indicador lateral de estado
            Box(
                Modifier
                    .align(Alignment.CenterStart)
                    .width(4.dp)
                    .fillMaxHeight()
                    .background(sc)
            )

            // The start padding equals the 4.dp width of the side bar, so the content begins just
            // to the right of it.
            Column(Modifier.fillMaxWidth().padding(start = 4.dp)) {
                // ── Cabecera ────────────────────────────────────────────────
                Row(
                    Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 7.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    Column(Modifier.weight(1f)) {
                        Text(
                            quehacer.name,
                            fontSize   = 12.sp,
                            fontWeight = FontWeight.Bold,
                            color      = Abior.textPrimary,
                            maxLines   = 2,
                            overflow   = TextOverflow.Ellipsis,
                        )
                        Text(
                            quehacer.project.name,
                            fontSize = 9.sp,
                            color    = Abior.textMuted,
                            maxLines = 1,
                        )
                    }
                    Spacer(Modifier.width(8.dp))
                    // This shows the status from the parent, so after a successful apply it can
                    // differ from the status in the manager below until the parent recomposes with
                    // new data.
                    StatusPill(status = quehacer.status, bold = true)
                }

                // The task row and the status manager appear only when the list is not empty. A
                // quehacer with no tasks cannot change its status from this card.
                if (hasTareas) {
                    HorizontalDivider(color = Abior.borderSoft, thickness = 1.dp)
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 10.dp, vertical = 5.dp),
                        verticalAlignment     = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween,
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.weight(1f)) {
                            Icon(
                                if (isExpanded) Icons.Default.KeyboardArrowUp
                                else            Icons.Default.KeyboardArrowDown,
                                contentDescription = null,
                                tint               = Abior.textSecondary,
                                modifier           = Modifier.size(14.dp),
                            )
                            Spacer(Modifier.width(4.dp))
                            // The count always uses the plural, so one task shows as "1 tareas".
                            Text("${tareas.size} tareas", fontSize = 10.sp, color = Abior.textSecondary)
                        }
                        Spacer(Modifier.width(6.dp))
                        // currentStatus changes only after onStatusApply returns null. Any
                        // non-null string counts as a backend error, and the pill keeps its
                        // previous status.
                        NLayeredManager(
                            status          = currentStatus,
                            modifier        = Modifier,
                            size            = 28.dp,      // diámetro completo (anillo incluido)
                            iconSize        = 14.dp,
                            externalOnApply = { newStatus ->
                                onStatusApply(quehacer.id, newStatus).also { backendError ->
                                    if (backendError == null) currentStatus = newStatus
                                }
                            },
                        )
                    }

                    // The task rows are built only while expanded. Expanding grows the height and
                    // fades in; collapsing does the reverse.
                    AnimatedVisibility(
                        visible = isExpanded,
                        enter   = expandVertically() + fadeIn(),
                        exit    = shrinkVertically() + fadeOut(),
                    ) {
                        Column(Modifier.fillMaxWidth()) {
                            // Row clicks pass the task id upward. Status changes inside a row are
                            // not passed on from here, so the parent is not told about them
                            // through this card.
                            tareas.forEach { tarea ->
                                TareaMiniRowCompact(
                                    tarea         = tarea,
                                    modifier      = Modifier,
                                    onStatusChanged  = { /* valor local; el backend ya fue actualizado */ },
                                    onClick          = { onTareaClick(tarea.id) },
                                    showPositionBadge = false,
                                    compact          = false,
                                    extraName        = { Text("— ${tarea.name}", maxLines = 1, overflow = TextOverflow.Ellipsis) },
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
