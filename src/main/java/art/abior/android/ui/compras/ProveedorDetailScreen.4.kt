package art.abior.android.ui.compras

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Repeat
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.model.OrdenDto
import art.abior.android.data.model.RecurrenciaDto
import art.abior.android.ui.shared.formatMoney
import art.abior.android.ui.theme.Abior
import kotlin.text.substringBefore

/**
 * Card body for a recurring order; rec is null when the order has no recurrence, which shows a
 * warning line instead.
 */
@Composable
private fun SuscripcionCardContent(rec: RecurrenciaDto?, s: OrdenDto) {
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                Icons.Outlined.Repeat, null,
                modifier = Modifier.size(16.dp),
                tint = Abior.accentPrimary,
            )
            Spacer(Modifier.width(8.dp))
            // The weight lets the alias take the free width, keeping the amount pinned to the
            // right edge.
            Text(
                s.alias, color = Abior.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f),
            )
            // A missing total is shown as zero instead of leaving the amount blank.
            Text(
                formatMoney(s.total ?: 0.0),
                color = Abior.accentPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold,
            )
        }
        if (rec != null) {
            // Known frequency keys get a capitalised label; any other value is shown as received
            // rather than hidden.
            val freqLabel = when (rec.frecuencia) {
                "diario" -> "Diario"; "semanal" -> "Semanal"; "quincenal" -> "Quincenal"; "mensual" -> "Mensual"; "anual" -> "Anual"; else -> rec.frecuencia
            }
            Text(
                freqLabel + if (rec.cada > 1) " cada ${rec.cada}" else "",
                color = Abior.textSecondary, fontSize = 12.sp, modifier = Modifier.padding(top = 4.dp),
            )
            // Only the part before the first "T" is shown, so an ISO-style "2024-05-01T08:00"
            // displays as "2024-05-01"; a value without "T" is shown whole.
            rec.proximaEjecucion?.let { prox ->
                Text("Proxima: ${prox.substringBefore("T")}", color = Abior.textMuted, fontSize = 11.sp)
            }
        } else {
            Text(
                "Sin recurrencia configurada",
                color = Color(0xFFFF9800),
                fontSize = 11.sp, modifier = Modifier.padding(top = 4.dp),
            )
        }
    }
}
