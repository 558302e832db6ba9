package art.abior.android.ui.contabilidad

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.ui.theme.Abior

// Shows the debit total, the credit total and whether the entry balances.
@Composable
private fun TotalesAsiento(totalDebe: Double, totalHaber: Double, cuadra: Boolean) {
    Column(Modifier.padding(12.dp)) {
        Row(verticalAlignment = Alignment.Top) {
            // Weight 1f makes the label take the spare width, which pushes the amount to the right
            // edge so the two totals line up.
            Text("Total debe:", color = Abior.textMuted, fontSize = 12.sp, modifier = Modifier.weight(1f))
            // "%.2f" uses the default locale, so on some devices the decimal separator is a comma.
            Text("%.2f".format(totalDebe), color = Abior.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        }
        Row(verticalAlignment = Alignment.Top) {
            Text("Total haber:", color = Abior.textMuted, fontSize = 12.sp, modifier = Modifier.weight(1f))
            Text("%.2f".format(totalHaber), color = Abior.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        }
        Spacer(Modifier.height(6.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The content description is null because the text beside the icon already states
            // whether the entry balances.
            Icon(
                if (cuadra) Icons.Outlined.CheckCircle else Icons.Outlined.Warning, null,
                modifier = Modifier.size(14.dp),
                tint = if (cuadra) Color(0xFF4CAF50) else Color(0xFFE53935)
            )
            Spacer(Modifier.width(4.dp))
            // The difference is debit minus credit, so the sign shows which side is larger: debe
            // 150 and haber 100 gives "Diferencia: 50.00", while the reverse gives "-50.00". The
            // colour matches the icon's tint.
            Text(
                if (cuadra) "Cuadra" else "Diferencia: ${"%.2f".format(totalDebe - totalHaber)}",
                color = if (cuadra) Color(0xFF4CAF50) else Color(0xFFE53935),
                fontSize = 11.sp
            )
        }
    }
}
