/*
 * Renders clickable summary cards for OrdenDto entries, one plain order card and one subscription
 * card that can also show a RecurrenciaDto. Neither card holds state: each draws straight from its
 * arguments and passes the caller's onClick to the whole Surface. Both cards show a missing total
 * as zero and cut createdAt down to the text before the first T. The order card gets a single
 * colour from ordenStatusColor and uses it for both its dot and its status label.
 */
package art.abior.android.ui.compras

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Autorenew
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.model.OrdenDto
import art.abior.android.data.model.RecurrenciaDto
import art.abior.android.ui.shared.formatMoney
import art.abior.android.ui.theme.Abior

/**
 * Lays out an order as two rows: a status dot, the alias and the total on top, then the status
 * label and the date below.
 */
@Composable
internal fun OrdenCard(o: OrdenDto, onClick: () -> Unit) {
    // This colour is worked out once and used by both the dot and the label, so the two always
    // match.
    val sc = ordenStatusColor(o.status)
    Surface(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        color = Abior.bgElevated,
    ) {
        Column(modifier = Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(modifier = Modifier.size(8.dp).clip(CircleShape).background(sc))
                Spacer(Modifier.width(10.dp))
                // weight(1f) gives the alias all the width the total does not use, which pushes
                // the total to the right edge.
                Text(o.alias, modifier = Modifier.weight(1f), color = Abior.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                // A null total is formatted as 0.0 instead of leaving the amount blank.
                Text(formatMoney(o.total ?: 0.0), color = Abior.accentPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            }
            Row(modifier = Modifier.padding(top = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(ordenStatusLabel(o.status), color = sc, fontSize = 11.sp, fontWeight = FontWeight.Medium)
                // The weighted spacer pushes the date to the right end of the row.
                Spacer(Modifier.weight(1f))
                // substringBefore returns the whole string when there is no T. A null createdAt
                // shows an em dash.
                Text(o.createdAt?.substringBefore("T") ?: "—", color = Abior.textMuted, fontSize = 11.sp)
            }
        }
    }
}

/**
 * Has the same frame and top row as OrdenCard but no status dot. A row for the recurrence's
 * frequency and state appears only when rec is not null.
 */
@Composable
internal fun SuscripcionCard(s: OrdenDto, rec: RecurrenciaDto?, onClick: () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        color = Abior.bgElevated,
    ) {
        Column(modifier = Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(s.alias, modifier = Modifier.weight(1f), color = Abior.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                Text(formatMoney(s.total ?: 0.0), color = Abior.accentPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            }
            // When rec is null the whole row is left out, so the date comes right under the alias
            // and total.
            if (rec != null) {
                Row(modifier = Modifier.padding(top = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.Autorenew, null, tint = Abior.accentPrimary, modifier = Modifier.size(12.dp))
                    Spacer(Modifier.width(4.dp))
                    Text(rec.frecuencia, color = Abior.textSecondary, fontSize = 11.sp)
                    Spacer(Modifier.width(8.dp))
                    // The badge background is the success colour at 15% alpha when active, or the
                    // primary background at 60% alpha when not.
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(4.dp))
                            .background(if (rec.activo) Abior.accentSuccess.copy(0.15f) else Abior.bgPrimary.copy(0.6f))
                            .padding(horizontal = 6.dp, vertical = 2.dp),
                    ) {
                        // An inactive recurrence is shown as PAUSADA with muted styling.
                        Text(
                            if (rec.activo) "ACTIVA" else "PAUSADA",
                            color = if (rec.activo) Abior.accentSuccess else Abior.textMuted,
                            fontSize = 9.sp, fontWeight = FontWeight.Bold,
                        )
                    }
                }
            }
            // Unlike OrdenCard, the date sits on its own line and is aligned left.
            Text(s.createdAt?.substringBefore("T") ?: "—", color = Abior.textMuted, fontSize = 11.sp)
        }
    }
}

/**
 * Uppercasing first makes the match ignore case, so "entregado" still gets the success colour.
 * BORRADOR and any unknown status both fall back to the muted text colour.
 */
@Composable
private fun ordenStatusColor(s: String) = when (s.uppercase()) { "ENTREGADO" -> Abior.accentSuccess; "EN_TRANSITO" -> Abior.accentPrimary; "BORRADOR" -> Abior.textMuted; "CANCELADO" -> Abior.accentDanger; else -> Abior.textMuted }
