package art.abior.android.ui.compras

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.ui.theme.Abior

// Centred icon with a message, shown when a tab has nothing to list.
@Composable
private fun EmptyState(msg: String, icon: ImageVector) {
    Box(
        Modifier.fillMaxSize().padding(32.dp),
        contentAlignment = Alignment.Center
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            // A null content description leaves the icon out of accessibility announcements; the
            // message text below carries the meaning.
            Icon(icon, null, tint = Abior.textMuted, modifier = Modifier.size(48.dp))
            Spacer(Modifier.height(12.dp))
            Text(msg, fontSize = 14.sp, color = Abior.textMuted)
        }
    }
}

/**
 * Maps an order status to its badge colour. Matching is exact and case-sensitive, so "Pendiente"
 * or "PENDIENTE" fall through to the same grey as "borrador", as do null and unknown values.
 */
private fun ordenStatusColor(s: String?): Color = when (s) {
    "pendiente" -> Color(0xFFFF9800)
    "enviada" -> Color(0xFF2196F3)
    "recibida" -> Color(0xFF4CAF50)
    "parcial" -> Color(0xFFAB47BC)
    "cancelada" -> Color(0xFFE53935)
    "borrador" -> Color(0xFF9E9E9E)
    else -> Color(0xFF9E9E9E)
}

/**
 * Display label for an order status. Unknown statuses are shown as received, and null shows "—",
 * so a new status still appears instead of being hidden.
 */
private fun ordenStatusLabel(s: String?): String = when (s) {
    "pendiente" -> "Pendiente"
    "enviada" -> "Enviada"
    "recibida" -> "Recibida"
    "parcial" -> "Recibida parcial"
    "cancelada" -> "Cancelada"
    "borrador" -> "Borrador"
    else -> s ?: "—"
}
