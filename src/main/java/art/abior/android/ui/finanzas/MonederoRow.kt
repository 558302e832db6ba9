/*
 * Draws one monedero as a horizontal row with a tinted wallet tile, the alias above the formatted
 * balance, and a trailing arrow. The balance is passed in separately as saldo, and currencyFormat
 * decides how it is printed. The row sets up no click handling of its own.
 */
package art.abior.android.ui.finanzas

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.outlined.AccountBalanceWallet
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.R
import art.abior.android.data.model.MonederoDto
import art.abior.android.ui.theme.Abior
import java.text.NumberFormat

@Composable
fun MonederoRow(
    monedero: MonederoDto,
    currencyFormat: NumberFormat,
    saldo: Double
) {
    Row(
        modifier = Modifier.padding(14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The tile is a fixed 48dp square. Clip comes before background so the tint fills only the
        // rounded shape and not the square corners.
        Box(
            modifier = Modifier
                .size(48.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(Abior.accentPrimary.copy(alpha = 0.15f)),
            contentAlignment = Alignment.Center
        ) {
            // The wallet icon has a null contentDescription, so accessibility services skip it as
            // decorative.
            Icon(Icons.Outlined.AccountBalanceWallet, contentDescription = null,
                modifier = Modifier.size(24.dp), tint = Abior.accentPrimary)
        }
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives this column all the leftover width, which pushes the arrow to the end
        // and lets a long alias ellipsize.
        Column(modifier = Modifier.weight(1f)) {
            Text(monedero.alias, color = Abior.textPrimary, fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Spacer(Modifier.height(2.dp))
            // Green for non-negative balances, red otherwise
            Text(currencyFormat.format(saldo), color = if (saldo >= 0) Color(0xFF4CAF50) else Color(0xFFE53935),
                fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }
        // Unlike the wallet icon, the arrow carries the action_view label, so screen readers
        // announce it.
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = stringResource(R.string.action_view), tint = Abior.textMuted)
    }
}
