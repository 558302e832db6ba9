/*
 * Shows a modal dialog that lists every entry of ALL_STATUSES as a tappable row and marks the row
 * whose key equals currentStatus with a tinted background, bold coloured label and check icon.
 * Tapping any other row passes that row's key to onSelect. The dialog never closes itself on
 * selection, so the caller must stop composing it. Tapping outside or pressing back calls
 * onDismiss. The heading text is fixed, and the title argument appears only as a muted subtitle.
 */
package art.abior.android.ui.tasks

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import art.abior.android.ui.theme.Abior

// ── Status picker dialog ──────────────────────────────────────────────────────
@Composable
fun StatusPickerSheet(
    currentStatus: String?,
    title: String,
    onSelect: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // confirmButton is an empty lambda, so the dialog has no action buttons. A row tap or
    // onDismissRequest are the only ways out.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(
                "Cambiar estado",
                color = Abior.textPrimary,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
            )
        },
        text = {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // A blank title drops both the subtitle and its spacer, so the status list starts
                // right under the heading.
                if (title.isNotBlank()) {
                    // The subtitle is capped at two lines with an ellipsis, so a long task title
                    // cannot push the status rows down indefinitely.
                    Text(
                        title,
                        color = Abior.textMuted,
                        fontSize = 13.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                    )
                    Spacer(Modifier.height(16.dp))
                }
                // Rows follow ALL_STATUSES order, not statusOrder. If currentStatus is null or
                // matches no key, nothing is highlighted and every row stays clickable.
                ALL_STATUSES.forEach { def ->
                    val isCurrent = def.key == currentStatus
                    // clip comes before background and clickable, so both the tint and the ripple
                    // stay inside the 10dp rounded corners. The tint is the status colour at 15%
                    // alpha.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(10.dp))
                            .background(if (isCurrent) def.color.copy(alpha = 0.15f) else Color.Transparent)
                            // Selecting the current status again does nothing
                            .clickable { if (!isCurrent) onSelect(def.key) }
                            .padding(horizontal = 12.dp, vertical = 10.dp),
                        verticalAlignment     = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        // The 12dp dot always uses the status colour, so each status stays
                        // recognisable even on rows that are not highlighted.
                        Box(Modifier.size(12.dp).clip(CircleShape).background(def.color))
                        // weight(1f) makes the label take all leftover width, which pushes the
                        // check icon to the row's end edge.
                        Text(
                            def.label,
                            modifier   = Modifier.weight(1f),
                            color      = if (isCurrent) def.color else Abior.textPrimary,
                            fontSize   = 15.sp,
                            fontWeight = if (isCurrent) FontWeight.Bold else FontWeight.Normal,
                        )
                        if (isCurrent) {
                            // The icon has a null content description; the current row is
                            // otherwise marked only by colour and bold text.
                            Icon(Icons.Outlined.Check, null, Modifier.size(18.dp), tint = def.color)
                        }
                    }
                }
            }
        },
        confirmButton = {},
        containerColor = Abior.bgElevated,
    )
}
