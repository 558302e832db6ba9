/*
 * Draws a list of label/value pairs as rows inside one rounded, elevated surface that fills the
 * given width. Each pair becomes a row, and every row after the first is preceded by a thin
 * divider, so n pairs give n−1 dividers. An empty list leaves only the padded surface.
 */
package art.abior.android.ui.shared

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.ui.theme.Abior

/** Tarjeta de pares etiqueta → valor, una fila por par. */
@Composable
fun DetailFieldsCard(fields: List<Pair<String, String>>, modifier: Modifier = Modifier) {
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = Abior.bgElevated,
    ) {
        Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp)) {
            fields.forEachIndexed { i, (label, value) ->
                if (i > 0) HorizontalDivider(color = Abior.borderSubtle, thickness = 1.dp)
                Row(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Label and value both take weight 1f, so each gets half the row's width
                    // whatever the text lengths. The value is right-aligned so that values line up
                    // along the right edge.
                    Text(label, modifier = Modifier.weight(1f), color = Abior.textMuted, fontSize = 13.sp)
                    Text(
                        value,
                        modifier = Modifier.weight(1f),
                        color = Abior.textPrimary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                        textAlign = TextAlign.End,
                    )
                }
            }
        }
    }
}
