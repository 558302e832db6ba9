package art.abior.android.ui.inversiones

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.ui.theme.Abior

// Button row of the offer dialog: cancel the offer, then close.
@Composable
private fun OfertaAccionDialogBotones(onCancelar: () -> Unit, onDismiss: () -> Unit) {
    Row {
        TextButton(onClick = onCancelar) {
            Text("Cancelar oferta")
        }
        // Small gap so the two text buttons don't touch.
        Spacer(Modifier.width(4.dp))
        TextButton(onClick = onDismiss) {
            Text("Cerrar")
        }
    }
}

// Horizontally scrollable chips, one per share; entries without an id are skipped.
@Composable
private fun AccionPickerRow(
    items: List<Map<String, Any?>>,
    selectedId: String?,
    onSelect: (String, String, Double?) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(vertical = 4.dp)
    ) {
        // Chips keep the list's order; the selection lives in the caller, so a chip stays
        // highlighted only while selectedId matches its id.
        items.forEach { item ->
            val id = item["id"] as? String ?: return@forEach
            // A missing alias shows an em dash, and that dash is also what onSelect receives.
            val alias = item["alias"] as? String ?: "\u2014"
            val serie = item["serie"] as? String ?: ""
            // Any numeric type is accepted and widened to Double; a missing or non-numeric value
            // passes null to onSelect rather than zero.
            val vm = (item["valor_mercado_actual"] as? Number)?.toDouble()
            // The series is appended only when it has non-blank text, e.g. alias "A" with serie
            // "B" gives "A (B)", with a blank serie just "A".
            val label = alias + if (serie.isNotBlank()) " ($serie)" else ""
            val selected = id == selectedId
            Surface(
                modifier = Modifier
                    .padding(end = 6.dp)
                    .clickable { onSelect(id, alias, vm) },
                shape = RoundedCornerShape(10.dp),
                color = if (selected) Abior.accentPrimary else Abior.bgElevated,
            ) {
                Text(
                    text = label,
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                    color = if (selected) Color.White else Abior.textMuted,
                    fontSize = 12.sp,
                )
            }
        }
    }
}
