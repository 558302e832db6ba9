/*
 * Draws one editable row of an allocation list: a name with a delete button, then an amount field
 * and a read-only percentage. The row never changes itself; its two handlers write a new list into
 * the shared rows state, which the caller owns and redraws from. Both handlers find their target
 * by the emprendimiento key, not by position or identity, so a handler built from an older copy of
 * the row still reaches the current one.
 */
package art.abior.android.ui.inversiones

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import art.abior.android.ui.theme.Abior

internal class EmprendimientoRowContent(
    private val row: RowState,
    private val rows: MutableState<List<RowState>>,
    private val proporcion: Double,
    private val monedaSimbolo: String,
) {
    @Composable
    operator fun invoke() {
        Column(modifier = Modifier.padding(12.dp)) {
            // Top row: emprendimiento name plus delete button.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    row.emprendimientoAlias,
                    modifier = Modifier.weight(1f),
                    color = Abior.textPrimary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // Keying remember on row rebuilds the handler whenever the row value changes, for
                // example after each keystroke produces a copy.
                IconButton(onClick = remember(row) { RowDeleteAction(rows, row) }) {
                    Icon(Icons.Filled.Delete, "Eliminar", tint = Abior.accentDanger)
                }
            }
            Spacer(Modifier.height(6.dp))

            // Bottom row: amount field + read-only percentage.
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The field shows row.monto exactly as stored, so whatever RowMontoChange writes,
                // including partial or invalid text, is what the user sees.
                OutlinedTextField(
                    value = row.monto,
                    onValueChange = remember(row) { RowMontoChange(rows, row) },
                    modifier = Modifier.weight(1f),
                    label = { Text(monedaSimbolo) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true,
                )
                Spacer(Modifier.width(8.dp))
                // The value is formatted with the default locale, so 12.5 shows as "12.50%" and
                // the decimal separator can differ by device.
                Text(
                    "%.2f".format(proporcion) + "%",
                    color = Abior.textMuted,
                    fontSize = 12.sp,
                    modifier = Modifier
                        .width(70.dp),
                )
            }
        }
    }
}

/**
 * Quita la fila de la lista compartida; las filas se distinguen por emprendimiento, que es único.
 */
private class RowDeleteAction(
    private val rows: MutableState<List<RowState>>,
    private val row: RowState,
) : () -> Unit {
    override fun invoke() {
        // Every row sharing this emprendimiento is removed; a list without it is left unchanged.
        rows.value = rows.value.filterNot { it.emprendimiento == row.emprendimiento }
    }
}

/**
 * Sustituye la fila por una copia con el monto tecleado, tal cual, sin validarlo.
 */
private class RowMontoChange(
    private val rows: MutableState<List<RowState>>,
    private val row: RowState,
) : (String) -> Unit {
    override fun invoke(monto: String) {
        // Only the monto of the matching row changes; every other row keeps its instance, and
        // typing "1." is stored as "1.".
        rows.value = rows.value.map { if (it.emprendimiento == row.emprendimiento) it.copy(monto = monto) else it }
    }
}
