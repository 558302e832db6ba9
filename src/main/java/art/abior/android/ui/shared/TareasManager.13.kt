package art.abior.android.ui.shared

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountTree
import androidx.compose.material.icons.outlined.Cancel
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.CheckCircleOutline
import androidx.compose.material.icons.outlined.GridView
import androidx.compose.material.icons.outlined.TaskAlt
import androidx.compose.material.icons.outlined.ViewList
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.model.TareaDto
import art.abior.android.ui.theme.Abior
import java.time.ZoneId
import java.util.Locale

/**
 * Dates are shown in this fixed zone, not the device zone, so every user sees the same calendar
 * day for a given instant.
 */
private val CDMX_ZONE = ZoneId.of("America/Mexico_City")

/** Task row with one button per status. */
@Composable
private fun TareaRowSimple(
    tarea: TareaDto,
    onTareaClick: (id: String) -> Unit,
    onStatusChanged: (id: String, nextStatus: String) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(Abior.bgCard)
            .padding(10.dp),
    ) {
        // Only this header row opens the task. The status buttons below sit outside it, so tapping
        // one changes the status without also opening the task.
        Row(
            modifier = Modifier.fillMaxWidth().clickable { onTareaClick(tarea.id) },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                Icons.Outlined.CheckCircleOutline,
                contentDescription = null,
                tint = Abior.stateInProgress,
                modifier = Modifier.size(14.dp),
            )
            Spacer(Modifier.size(6.dp))
            // The weight lets the title take only the space left after the icon, and it wraps to
            // at most two lines instead of pushing the row wider.
            Text(
                tarea.title,
                color = Abior.textPrimary,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f),
                maxLines = 2,
            )
        }
        Spacer(Modifier.size(6.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Labels are matched exactly against tarea.status. A status outside these three leaves
            // no button highlighted. Tapping the already selected button still reports that same
            // status, so nothing here toggles a status off.
            listOf("Rechazada" to Icons.Outlined.Cancel,
                   "Aceptada" to Icons.Outlined.CheckCircle,
                   "Realizada" to Icons.Outlined.TaskAlt).forEach { (s, icon) ->
                val selected = (tarea.status == s)
                // Clip comes before background and clickable so the fill and the ripple stay
                // rounded. Padding comes after clickable, so the padded area is part of the touch
                // target.
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .background(if (selected) Abior.bgElevated else Color.Transparent)
                        .clickable { onStatusChanged(tarea.id, s) }
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(icon, null, tint = if (selected) Abior.textPrimary else Abior.textMuted,
                        modifier = Modifier.size(12.dp))
                    Spacer(Modifier.size(3.dp))
                    Text(s, color = if (selected) Abior.textPrimary else Abior.textMuted,
                        fontSize = 10.sp, fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
}

/**
 * Parses an ISO offset timestamp and shows it as a short Spanish date in Mexico City time. Any
 * failure, including a null or malformed value, falls back to the raw text, or to an empty string
 * when raw is null, so the UI never throws.
 */
private fun formatDateShort(raw: String?): String = try {
    java.time.OffsetDateTime.parse(raw).atZoneSameInstant(CDMX_ZONE)
        .format(java.time.format.DateTimeFormatter.ofPattern("d MMM yyyy", Locale("es")))
} catch (e: Exception) { raw ?: "" }

// ── view modes ────────────────────────────────────────────────────────

@Composable
fun TareasViewModeToggle(
    selected: TareasViewMode,
    onSelect: (TareasViewMode) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The same order is used here: clip before background gives the pill outline, and the 2dp
    // padding leaves a visible rim around the chips.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(20.dp))
            .background(Abior.bgElevated)
            .padding(2.dp),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        ToggleChip(TareasViewMode.Kanban, Icons.Outlined.GridView, "Kanban", selected, onSelect)
        ToggleChip(TareasViewMode.Lista, Icons.Outlined.ViewList, "Lista", selected, onSelect)
        ToggleChip(TareasViewMode.Cronograma, Icons.Outlined.AccountTree, "Cronograma", selected, onSelect)
    }
}

/**
 * One segment of the view-mode toggle. It is highlighted only when its value equals the currently
 * selected mode.
 */
@Composable
private fun ToggleChip(
    value: TareasViewMode,
    icon: ImageVector,
    label: String,
    selected: TareasViewMode,
    onSelect: (TareasViewMode) -> Unit,
) {
    val isSel = value == selected
    val bg = if (isSel) Abior.accentPrimary else Color.Transparent
    val fg = if (isSel) Abior.bgPrimary else Abior.textMuted
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(18.dp))
            .background(bg)
            .clickable { onSelect(value) }
            .padding(horizontal = 10.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, contentDescription = null, tint = fg, modifier = Modifier.size(14.dp))
        // The label stays on one line, so a narrow container clips it rather than wrapping it.
        Text(label, color = fg, fontSize = 11.sp, fontWeight = FontWeight.SemiBold,
            softWrap = false, maxLines = 1)
    }
}
