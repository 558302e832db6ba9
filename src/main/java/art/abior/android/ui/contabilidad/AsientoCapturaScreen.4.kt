package art.abior.android.ui.contabilidad

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.ui.theme.Abior

// Blank line appended by the add-line button.
private val EMPTY_LINEA = LineaState("", "0", "0", "")

// Journal-entry line list: header row with the add-line button, one row per line
// keyed by its index, and the totals card.
private fun LazyListScope.asientoLineasItem(
    lineasState: MutableState<List<LineaState>>
    ) {
    item {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment     = Alignment.CenterVertically
        ) {
            // weight(1f) fills the leftover width, which pushes the button to the right edge even
            // with Arrangement.Start.
            Text(
                "Lineas (doble partida)",
                fontSize    = 13.sp,
                fontWeight  = FontWeight.SemiBold,
                color       = Abior.textSecondary,
                modifier    = Modifier.weight(1f)
            )
            // Appends to a copy for the same reason, so the new row shows at once.
            TextButton(onClick = {
                lineasState.value = lineasState.value + EMPTY_LINEA
            }) { Text("+ Nueva linea") }
        }
    }

    // Rows are keyed by position, so after a removal the rows below shift up and take over the
    // keys (and any per-row remembered state) of the rows above them. The idx captured by these
    // callbacks is the position at composition time.
    itemsIndexed(
        lineasState.value,
        key = { idx, _ -> idx }
    ) { idx, linea ->
        LineaItem(
            linea    = linea,
            onUpdate = { updated ->
                lineasState.value = lineasState.value.toMutableList().also { it[idx] = updated }
            },
            onRemove = {
                lineasState.value = lineasState.value.toMutableList().also { it.removeAt(idx) }
            }
        )
    }
}

private fun LazyListScope.totalsItem(
    totalDebe: Double,
    totalHaber: Double,
    cuadra: Boolean
    ) {
    // The Spacer and Surface sit in one lazy item, so the gap scrolls together with the card.
    item {
        Spacer(Modifier.height(8.dp))
        Surface(
            shape    = RoundedCornerShape(10.dp),
            color    = Abior.bgSurface,
            modifier = Modifier.fillMaxWidth()
        ) {
            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                TotalRow("Total DEBE:",  totalDebe,  Modifier)
                TotalRow("Total HABER:", totalHaber, Modifier)
                HorizontalDivider(color = Abior.border)
                Row(horizontalArrangement = Arrangement.SpaceBetween, modifier = Modifier.fillMaxWidth()) {
                    Text("Diferencia:", fontSize = 13.sp)
                    // The difference is shown as an absolute value, e.g. DEBE 100.00 and HABER
                    // 120.50 gives "Q. 20.50". Its colour follows cuadra from the caller and is
                    // not recomputed from this number.
                    Text(
                        "Q. ${fmtQ(kotlin.math.abs(totalDebe - totalHaber))}",
                        fontSize   = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                        color      = if (cuadra) Abior.green else Abior.red
                    )
                }
                Row(horizontalArrangement = Arrangement.SpaceBetween, modifier = Modifier.fillMaxWidth()) {
                    Text("Cuadra:", fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                    Text(
                        if (cuadra) "SI" else "NO",
                        fontSize   = 14.sp,
                        fontWeight = FontWeight.Bold,
                        color      = if (cuadra) Abior.green else Abior.red
                    )
                }
            }
        }
    }
}
