package art.abior.android.ui.inversiones

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.ui.theme.Abior

/**
 * Card for one secondary-market offer. It shows title, seller, status badge, available quantity,
 * unit price and total, and the whole card is tappable.
 */
@Composable
@Suppress("UNUSED_PARAMETER")
private fun OfertaCard(
    id: Int,
    socioVendedor: String,
    accionAlias: String,
    serie: String,
    cantDisponible: Int,
    precio: Double,
    estadoDisplay: String,
    total: Double,
    onClick: () -> Unit,
) {
    // Tapping anywhere on the card invokes onClick.
    Surface(
        onClick = { onClick() },
        shape = RoundedCornerShape(CardRadius),
        color = Color(0xFF0B1422).copy(alpha = 0.85f),
        border = BorderStroke(1.dp, Abior.accentPrimary.copy(alpha = 0.45f)),
        modifier = Modifier.fillMaxWidth(),
    ) {
        Column(modifier = Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Weight 1f gives this column all the width left after the status badge, so a long
                // title wraps instead of pushing the badge off the right edge.
                Column(modifier = Modifier.weight(1f)) {
                    // alias primero, serie entre parentésis, vendedor abajo.
                    val titulo = if (serie.isNotBlank()) "$accionAlias ($serie)" else accionAlias
                    Text(
                        titulo,
                        color = Abior.textPrimary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Text(
                        "Vende: $socioVendedor",
                        color = Abior.textMuted,
                        fontSize = 12.sp,
                    )
                }
                Surface(
                    shape = RoundedCornerShape(6.dp),
                    color = Abior.accentPrimary.copy(alpha = 0.15f),
                ) {
                    Text(
                        text = estadoDisplay,
                        color = Abior.textSecondary,
                        fontSize = 10.sp,
                        modifier = Modifier.padding(horizontal = 6.dp, vertical = 3.dp),
                    )
                }
            }
            Spacer(Modifier.height(6.dp))
            Row(verticalAlignment = Alignment.Top) {
                // Weight 1f keeps the unit price pinned to the right while the quantity text takes
                // the remaining space.
                Text(
                    "$cantDisponible acciones disponibles",
                    color = Abior.textSecondary,
                    fontSize = 12.sp,
                    modifier = Modifier.weight(1f),
                )
                // The dollar sign is concatenated as a plain string rather than written inside a
                // template, so it prints literally; fmtMoney formats only the number.
                Text(
                    "$" + fmtMoney(precio) + " c/u",
                    color = Abior.textSecondary,
                    fontSize = 12.sp,
                )
            }
            // Total is displayed as passed in and is never recomputed here from precio and
            // cantDisponible, so the caller decides how it relates to them.
            Text(
                "Total: $" + fmtMoney(total),
                color = Color(0xFF4CAF50),
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}
