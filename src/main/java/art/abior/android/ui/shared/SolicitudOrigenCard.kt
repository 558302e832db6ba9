/*
 * A tappable card that points to the solicitud a record came from and shows its alias once loaded.
 * The alias is fetched in the background for each solicitudId. Until it arrives, or if the fetch
 * fails, the card shows the first 8 characters of the id instead.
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
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.outlined.Inbox
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Tarjeta "Originado por solicitud" que carga el alias de la solicitud y la abre al tocarla. */
@Composable
fun SolicitudOrigenCard(
    solicitudId: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Keyed by solicitudId, so a new id resets the alias to null and the previous solicitud's
    // alias is never shown for the new one.
    var alias by remember(solicitudId) { mutableStateOf<String?>(null) }
    // Restarts when the id changes. A failed response or an exception leaves alias null, so the
    // card keeps showing the shortened id.
    LaunchedEffect(solicitudId) {
        try {
            val resp = withContext(Dispatchers.IO) { fetchSolicitudDesar(solicitudId) }
            if (resp.isSuccessful) alias = resp.body()?.alias
        } catch (_: Exception) {}
    }
    // Passing onClick to Surface makes the whole card the tap target, not just the arrow icon.
    Surface(
        onClick = onClick,
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = Abior.bgElevated,
    ) {
        Row(modifier = Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Outlined.Inbox, null, modifier = Modifier.size(20.dp), tint = Abior.accentPrimary)
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                Text("Originado por solicitud", color = Abior.textMuted, fontSize = 12.sp)
                // take(8) returns the whole id when it is shorter than 8 characters.
                Text(
                    alias ?: solicitudId.take(8),
                    color = Abior.textPrimary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                )
            }
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = Abior.textMuted)
        }
    }
}
