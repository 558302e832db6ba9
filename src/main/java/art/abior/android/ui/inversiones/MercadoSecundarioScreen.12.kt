package art.abior.android.ui.inversiones

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.ui.theme.Abior
import java.text.NumberFormat
import java.util.Locale

// Horizontally scrollable row of selectable partner chips; entries without an "id" are skipped.
@Composable
private fun SocioPickerRow(
    items: List<Map<String, Any>>,
    selectedId: String,
    onSelect: (String, String) -> Unit
) {
    Row(
        Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(vertical = 4.dp)
    ) {
        items.forEach { s ->
            val id = s["id"] as? String ?: return@forEach
            // A missing or non-String alias shows "—", and that same placeholder is what onSelect
            // receives.
            val alias = (s["alias"] as? String) ?: "—"
            // Selection is by id only; if two entries share an id, both chips highlight together.
            val sel = id == selectedId
            Surface(
                modifier = Modifier
                    .padding(end = 6.dp)
                    .clickable { onSelect(id, alias) },
                shape = RoundedCornerShape(10.dp),
                color = if (sel) Abior.accentPrimary else Abior.bgElevated
            ) {
                Text(
                    alias,
                    color = if (sel) Color.White else Abior.textMuted,
                    fontSize = 12.sp,
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp)
                )
            }
        }
    }
}

/**
 * Always two decimals in es-MX grouping, so 1234.5 becomes "1,234.50"; no currency symbol is
 * added.
 */
private fun fmtMoney(v: Double): String {
    // A new formatter is built per call because NumberFormat instances are not thread-safe to
    // share.
    val nf = NumberFormat.getNumberInstance(Locale("es", "MX"))
    nf.minimumFractionDigits = 2
    nf.maximumFractionDigits = 2
    return nf.format(v)
}
