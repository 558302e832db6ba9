/*
 * A single row that places an accent-tinted icon before a semibold title. It has more space above
 * than below, so it stands apart from the previous section and sits close to its own content.
 */
package art.abior.android.ui.shared

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.ui.theme.Abior

/** Encabezado de sección de detalle: ícono + título. */
@Composable
fun SectionHeader(icon: ImageVector, title: String, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier.padding(top = 20.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // contentDescription is null because the title next to the icon already names the section,
        // so the icon is only decorative.
        Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp), tint = Abior.accentPrimary)
        Spacer(Modifier.width(8.dp))
        Text(title, color = Abior.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
    }
}
