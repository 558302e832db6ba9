package art.abior.android.ui.shared

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.model.TareaDto
import art.abior.android.ui.tasks.ClickableStatusPill
import art.abior.android.ui.tasks.toStatusPillError
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * One tappable row per tarea; tapping anywhere except the pill opens it by id.
 */
@Composable
private fun TareaRowSimple(
    tarea: TareaDto,
    onTareaClick: (String) -> Unit,
    onStatusChanged: (String, String) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(Abior.bgElevated)
            .clickable { onTareaClick(tarea.id) }
            .padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f lets the text column take the width left over after the status pill.
        Column(
            modifier = Modifier.weight(1f),
        ) {
            Text(
                tarea.alias,
                color = Abior.textPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The date line is shown only when fechaLimite has non-blank text; a null or blank
                // value leaves out the Text entirely rather than rendering an empty one.
                if (!tarea.fechaLimite.isNullOrBlank()) {
                    Text(
                        formatDateShort(tarea.fechaLimite),
                        color = Abior.textMuted,
                        fontSize = 11.sp,
                    )
                }
                // The "·" prefix separates the assignee from the date, but it still appears when
                // no date is shown.
                if (!tarea.asignadoANombre.isNullOrBlank()) {
                    Text("· ${tarea.asignadoANombre}", color = Abior.textMuted, fontSize = 11.sp, maxLines = 1)
                }
            }
        }
        // The status call runs on Dispatchers.IO so the save doesn't block the UI thread; the
        // result then goes through toStatusPillError, and onStatusChanged is reported only when
        // that yields null, so a failed save never notifies the parent.
        ClickableStatusPill(
            value = tarea.status,
            alias = tarea.alias,
            // Returns the error text, or null once the change was saved and reported
            onStatusChange = { newStatus ->
                toStatusPillError(withContext(Dispatchers.IO) { updateTareaStatus(tarea, newStatus) })
                    ?: run { onStatusChanged(tarea.id, newStatus); null }
            },
            onStatusSelected = { newStatus -> onStatusChanged(tarea.id, newStatus) },
        )
    }
}
