package art.abior.android.ui.shared

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.model.TareaDto
import art.abior.android.ui.tasks.statusColor
import art.abior.android.ui.theme.Abior

// ─── Tarea Mini Row ──────────────────────────────────────────────────────

@Composable
private fun TareaMiniRow(t: TareaDto, onTareaClick: (String) -> Unit) {
    // One compact row per task: tapping anywhere on it reports the task's id, not the whole
    // object, to the caller.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onTareaClick(t.id) }
            .padding(horizontal = 4.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Status dot
        Box(
            modifier = Modifier
                .size(8.dp)
                .clip(CircleShape)
                .background(statusColor(t.status))
        )
        Spacer(Modifier.width(8.dp))
        // Weight 1f lets the alias take all width left after the dot and the optional date, so the
        // date stays at the right edge; the alias is held to one line.
        Text(
            text = t.alias,
            modifier = Modifier.weight(1f),
            color = Abior.textPrimary,
            fontSize = 12.sp,
            maxLines = 1
        )
        // The date and its spacer are shown only when a deadline is present and not blank, so rows
        // without one give the alias the full width.
        if (!t.fechaLimite.isNullOrBlank()) {
            Spacer(Modifier.width(6.dp))
            Text(
                text = formatDateShort(t.fechaLimite),
                color = Abior.textMuted,
                fontSize = 10.sp
            )
        }
    }
}
