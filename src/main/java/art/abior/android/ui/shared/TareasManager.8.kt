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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.model.TareaDto
import art.abior.android.ui.tasks.ClickableStatusPill
import art.abior.android.ui.theme.Abior

// Toggles a group's expanded state in the Gantt plan view.
private fun toggleGroupExpanded(onToggleExpand: (String) -> Unit, group: QuehacerGroup) {
    // Only the group id is passed, so the caller owns and flips the expanded state.
    onToggleExpand(group.id)
}

@Composable
private fun TareaCard(
    t: TareaDto,
    onTareaClick: (String) -> Unit,
    onStatusChanged: (String, String) -> Unit,
) {
    // Tapping anywhere on the card opens the task by id. The status pill below handles its own
    // clicks separately.
    Surface(
        modifier = Modifier.fillMaxWidth().clickable { onTareaClick(t.id) },
        shape = RoundedCornerShape(8.dp),
        color = Abior.bgPrimary,
    ) {
        Column(
            modifier = Modifier.padding(10.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Row 1: Task name
            Text(
                t.alias, color = Abior.textPrimary,
                fontSize = 13.sp, fontWeight = FontWeight.Medium, maxLines = 2,
            )

            // Row 2 (optional): Date
            val fl = t.fechaLimite
            // The date is copied into a local first so the null check smart-casts it to a non-null
            // String. A null or blank deadline skips the whole row, so formatDateShort never
            // receives an empty value.
            if (!fl.isNullOrBlank()) {
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    // The icon has no content description because the date text next to it carries
                    // the meaning for accessibility.
                    Icon(Icons.Outlined.CalendarMonth, null, Modifier.size(12.dp), tint = Abior.textMuted)
                    Spacer(Modifier.width(4.dp))
                    Text(formatDateShort(fl), color = Abior.textMuted, fontSize = 11.sp)
                }
            }

            // Row 3 (optional): Assignee
            val asignado = t.asignadoANombre
            // The same local-copy pattern applies here. A null or blank assignee name omits the
            // row rather than showing an icon with no text beside it.
            if (!asignado.isNullOrBlank()) {
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Outlined.Person, null, Modifier.size(12.dp), tint = Abior.textMuted)
                    Spacer(Modifier.width(4.dp))
                    // The name is limited to one line so a long name cannot stretch the card's
                    // height.
                    Text(asignado, color = Abior.textMuted, fontSize = 11.sp, maxLines = 1)
                }
            }

            // Row 4: Status pill
            ClickableStatusPill(
                status = t.status,
                itemAlias = t.alias,
                onClick = { tareaStatusAction(t) },
                onSelect = { newStatus -> tareaCardStatusChanged(onStatusChanged, t, newStatus) },
            )
        }
    }
}
