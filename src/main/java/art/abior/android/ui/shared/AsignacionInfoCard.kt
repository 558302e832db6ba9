/*
 * Renders a rounded card with an icon, the assignee's name, and an optional second line that says
 * who made the assignment and when. Blank inputs are left out rather than printed.
 */
package art.abior.android.ui.shared

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AssignmentInd
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.ui.theme.Abior

/** Quién tiene asignado el elemento, quién lo asignó y cuándo. */
@Composable
fun AsignacionInfoCard(
    asignadoANombre: String?,
    asignadoPorNombre: String?,
    asignadoAt: String?,
    modifier: Modifier = Modifier,
) {
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = Abior.bgElevated,
    ) {
        Row(modifier = Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Outlined.AssignmentInd, null, modifier = Modifier.size(20.dp), tint = Abior.accentPrimary)
            Spacer(Modifier.width(10.dp))
            Column {
                // A null assignee shows an em dash in place of the name.
                Text(
                    "Asignado a ${asignadoANombre ?: "\u2014"}",
                    color = Abior.textPrimary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                )
                // The second line appears only when at least one of the two values is non-blank.
                // For example, a null assigner and a timestamp give only the date, as formatted by
                // formatDateTime. Both values together give "por X · date".
                if (!asignadoPorNombre.isNullOrBlank() || !asignadoAt.isNullOrBlank()) {
                    val por = asignadoPorNombre?.takeIf { it.isNotBlank() }?.let { "por $it" }
                    val cuando = asignadoAt?.takeIf { it.isNotBlank() }?.let { formatDateTime(it) }
                    Text(
                        listOfNotNull(por, cuando).joinToString(" · "),
                        color = Abior.textMuted,
                        fontSize = 12.sp,
                    )
                }
            }
        }
    }
}
