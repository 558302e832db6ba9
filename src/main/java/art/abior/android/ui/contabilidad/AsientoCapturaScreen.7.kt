package art.abior.android.ui.contabilidad

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

@Composable
private fun LineaRow(
    linea: LineaState,
    onChange: (LineaState) -> Unit,
    canDelete: Boolean,
    onDelete: () -> Unit,
) {
    // Keyed on cuentaId, so the lookup reruns only when the selected account changes. An id that
    // is not in the catalog gives null and the button shows the placeholder.
    val cuentaActual = remember(linea.cuentaId) {
        M16Catalogo.CUENTAS_ACTIVO_ESTABLECIMIENTO.firstOrNull { it.id == linea.cuentaId }
    }
    // Local to this row and lost if the row leaves composition; the button toggles it rather than
    // always opening.
    var showPicker by remember { mutableStateOf(false) }

    Column(modifier = Modifier.padding(10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedButton(
                onClick = { showPicker = !showPicker },
                modifier = Modifier.weight(1f),
            ) {
                Text(
                    text = cuentaActual?.let { "${it.codigo} · ${it.nombre}" }
                        ?: "Cuenta…",
                    maxLines = 1,
                )
            }
            // Hidden when canDelete is false, so the caller decides when a line may be removed.
            if (canDelete) {
                IconButton(onClick = onDelete, modifier = Modifier.size(28.dp)) {
                    Icon(
                        imageVector = Icons.Default.Delete,
                        contentDescription = "Quitar línea",
                        tint = MaterialTheme.colorScheme.error,
                    )
                }
            }
        }

        Spacer(Modifier.height(6.dp))
        Row {
            // Typing any character into Debe clears Haber, so a line carries an amount on one side
            // only. Clearing Debe leaves Haber as it was. The filter keeps digits, '.' and ','
            // only, so "1,250.50" passes unchanged while a sign or a space is dropped.
            OutlinedTextField(
                value = linea.debe,
                onValueChange = {
                    val filtrado = it.filter { c -> c.isDigit() || c == '.' || c == ',' }
                    onChange(linea.copy(debe = filtrado, haber = if (filtrado.isNotEmpty()) "" else linea.haber))
                },
                label = { Text("Debe") },
                singleLine = true,
                modifier = Modifier.weight(1f),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            )
            Spacer(Modifier.width(8.dp))
            // Mirrors the Debe field: a non-empty Haber blanks Debe, so the two amounts are never
            // both filled by typing.
            OutlinedTextField(
                value = linea.haber,
                onValueChange = {
                    val filtrado = it.filter { c -> c.isDigit() || c == '.' || c == ',' }
                    onChange(linea.copy(haber = filtrado, debe = if (filtrado.isNotEmpty()) "" else linea.debe))
                },
                label = { Text("Haber") },
                singleLine = true,
                modifier = Modifier.weight(1f),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            )
        }

        Spacer(Modifier.height(6.dp))
        // The description is passed through unfiltered and may stay empty.
        OutlinedTextField(
            value = linea.descripcion,
            onValueChange = { onChange(linea.copy(descripcion = it)) },
            label = { Text("Descripción (opcional)") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
