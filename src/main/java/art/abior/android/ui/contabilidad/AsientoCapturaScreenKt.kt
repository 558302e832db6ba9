/*
 * Renders one editable line of a form, with an account picker, two amount fields named debe and
 * haber, and a text field for the line's glosa, plus a date helper. The row keeps only its own
 * dialog flag. Every edit leaves through onChange as a copy of the incoming LineaState, so the
 * caller owns the line and must pass the updated value back in. The two amount handlers keep debe
 * and haber from both being positive after a single edit.
 */
package art.abior.android.ui.contabilidad

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
internal fun LineaRow(
    linea: LineaState,
    cuentas: List<CuentaOpcion>,
    canDelete: Boolean,
    onChange: (LineaState) -> Unit,
    onDelete: () -> Unit,
) {
    // Flag for the account dialog, kept per row across recompositions by remember; no other state
    // lives here.
    var showPicker by remember { mutableStateOf(false) }
    // This is null when no option's id equals linea.cuentaId, including when cuentas is empty, and
    // the button then shows the placeholder text.
    val cuentaActual = cuentas.firstOrNull { it.id == linea.cuentaId }

    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            OutlinedButton(
                onClick = { showPicker = true },
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(horizontal = 8.dp, vertical = 4.dp),
            ) { Text(cuentaActual?.let { "${it.codigo} ${it.nombre}" } ?: "Selecciona cuenta...", fontSize = 12.sp, maxLines = 1) }
            Spacer(Modifier.width(4.dp))
            // The caller decides through canDelete whether removal is allowed; when it is false
            // the button stays visible but disabled.
            IconButton(onClick = onDelete, enabled = canDelete) {
                Icon(Icons.Default.Delete, contentDescription = "Remover línea")
            }
        }
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            OutlinedTextField(
                value = linea.debe,
                onValueChange = { value ->
                    val clean = value.filter { it.isDigit() || it == '.' }
                    val newHaber = if (clean.toDoubleOrNull()?.let { it > 0 } == true) "0" else linea.haber
                    onChange(linea.copy(debe = clean, haber = newHaber))
                },
                label = { Text("Debe") },
                singleLine = true,
                modifier = Modifier.weight(1f),
            )
            // This mirrors the debe field: a positive haber resets debe to "0", and both values go
            // out in a single copy so the caller never sees a half-applied pair.
            OutlinedTextField(
                value = linea.haber,
                onValueChange = { value ->
                    val clean = value.filter { it.isDigit() || it == '.' }
                    val newDebe = if (clean.toDoubleOrNull()?.let { it > 0 } == true) "0" else linea.debe
                    onChange(linea.copy(debe = newDebe, haber = clean))
                },
                label = { Text("Haber") },
                singleLine = true,
                modifier = Modifier.weight(1f),
            )
        }
        OutlinedTextField(
            value = linea.descripcion,
            onValueChange = { onChange(linea.copy(descripcion = it)) },
            label = { Text("Línea glosa") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
    }

    if (showPicker) {
        // The confirm slot is empty because tapping an account both applies it and closes the
        // dialog; the only other ways out are Cancelar or dismissing.
        AlertDialog(
            onDismissRequest = { showPicker = false },
            confirmButton = {},
            title = { Text("Selecciona cuenta") },
            text = {
                LazyColumn(modifier = Modifier.fillMaxWidth().heightIn(max = 420.dp)) {
                    itemsIndexed(cuentas) { _, cuenta ->
                        Text(
                            text = "${cuenta.codigo} ${cuenta.nombre}",
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // onChange runs before the dialog closes, and it copies only
                                    // cuentaId, leaving both amounts and the description as they
                                    // were.
                                    onChange(linea.copy(cuentaId = cuenta.id))
                                    showPicker = false
                                }
                                .padding(vertical = 8.dp),
                        )
                    }
                }
            },
            dismissButton = {
                TextButton(onClick = { showPicker = false }) { Text("Cancelar") }
            },
        )
    }
}

/**
 * The date is formatted as yyyy-MM-dd, for example 2024-03-07, in the device's default time zone.
 * Locale.US keeps the digits ASCII whatever the user's locale, and each call builds its own
 * formatter instead of sharing one.
 */
private fun today(): String {
    val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    return fmt.format(Date())
}
