/*
 * Renders one aportación row: description and a date-plus-amount line on the left, then a status
 * chip chosen by the boolean flag, then a trailing arrow. The chip comes from a private helper
 * that tints its background with a faded copy of its text color.
 */
package art.abior.android.ui.inversiones

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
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

/* ---- Row de aportación generada desde compromiso ---- */

@Composable
internal fun CompromisoDetailRowContent(
    emitidas: Boolean,
    apDesc: String,
    apFecha: String,
    apMonto: Double,
) {
    Row(
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f gives the text column all width left after the chip, spacer and icon, so those
        // stay pinned to the right edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(apDesc, color = Abior.textPrimary, fontSize = 13.sp)
            // The escaped dollar sign stays literal and only %.2f consumes the amount, so apMonto
            // 1234.5 renders as "$1234.50" after the date and separator. String.format uses the
            // default locale, so the decimal separator can be a comma.
            Text(
                "$apFecha · \$%.2f".format(apMonto),
                color = Abior.textMuted, fontSize = 11.sp,
            )
        }
        if (emitidas) {
            StatusChip("Acciones emitidas", Color(0xFF4CAF50))
        } else {
            StatusChip("Pendiente", Color(0xFFFF9800))
        }
        // The spacer separates the chip from the arrow; the icon has a null content description,
        // so accessibility services skip it.
        Spacer(Modifier.width(6.dp))
        Icon(
            Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = Abior.textMuted,
        )
    }
}

// Etiqueta de estado: texto en el color dado sobre el mismo color al 15%.
@Composable
private fun StatusChip(text: String, color: Color) {
    Surface(shape = RoundedCornerShape(6.dp), color = color.copy(alpha = 0.15f)) {
        Text(
            text,
            color = color,
            fontSize = 10.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
        )
    }
}
