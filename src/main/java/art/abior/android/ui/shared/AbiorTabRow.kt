/*
 * Draws a horizontally scrolling row of pill-shaped text tabs, keyed by id. The caller owns the
 * selection: the row only highlights the tab whose id equals selected, and reports taps through
 * onSelect.
 */
package art.abior.android.ui.shared

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.ui.theme.Abior

/**
 * Fila de pestañas con scroll horizontal. [tabs] son pares id → etiqueta; [onSelect] recibe el id.
 */
@Composable
fun AbiorTabRow(
    tabs: List<Pair<String, String>>,
    selected: String,
    onSelect: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // With horizontal scroll, extra tabs scroll sideways instead of wrapping or shrinking.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Tabs are matched by id. If no id equals selected, none is highlighted; if ids repeat,
        // every match is highlighted.
        tabs.forEach { (id, label) ->
            val isSel = id == selected
            // The clip comes before the background so the highlight is rounded. The click handler
            // comes before the padding so the whole pill, padding included, responds to a tap.
            Text(
                label,
                modifier = Modifier
                    .clip(RoundedCornerShape(18.dp))
                    .background(if (isSel) Abior.accentPrimary else Color.Transparent)
                    .clickable { onSelect(id) }
                    .padding(horizontal = 14.dp, vertical = 7.dp),
                color = if (isSel) Abior.bgPrimary else Abior.textMuted,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
            )
        }
    }
}
