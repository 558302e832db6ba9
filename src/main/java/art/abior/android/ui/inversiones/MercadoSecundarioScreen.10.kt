package art.abior.android.ui.inversiones

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.ui.theme.Abior

// This excerpt of the screen file holds private composables for the share-purchase
// offer dialog: the offer form content and the buy button.
// SocioPickerRow and fmtMoney are declared elsewhere in the file.

@Composable
private fun OfertaAccionDialogContent(
    accion: String, serie: String, socioVendedor: String,
    cantDisponible: Int, precio: Double,
    cantidad: Int, total: Double,
    cantidadStr: MutableState<String>,
    socios: List<Map<String, Any>>, socioId: MutableState<String>, socioAlias: MutableState<String>
) {
    Column {
        // The series appears in parentheses only when it is non-blank.
        Text("$accion${if (serie.isNotBlank()) " ($serie)" else ""}",
            color = Abior.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        Text("Vendedor: $socioVendedor", color = Abior.textMuted, fontSize = 12.sp)
        Text("Disponible: $cantDisponible @ $${fmtMoney(precio)} c/u",
            color = Abior.textSecondary, fontSize = 12.sp)
        Spacer(Modifier.height(12.dp))
        Text("Cantidad a comprar", color = Abior.textMuted, fontSize = 11.sp)
        // Every non-digit character is dropped as it is typed, so the field never holds a sign or
        // decimal point. It can still be empty, which the caller must treat as no quantity.
        OutlinedTextField(
            value = cantidadStr.value,
            onValueChange = { v -> v.filter { it.isDigit() }
                .also { cantidadStr.value = it } },
            modifier = Modifier.fillMaxWidth(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true
        )
        // The total line shows only for a positive quantity, so an empty or zero entry shows no
        // price.
        if (cantidad > 0) {
            Spacer(Modifier.height(6.dp))
            Text("Total a pagar: $${fmtMoney(total)}",
                color = Color(0xFF4CAF50), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        }
        Spacer(Modifier.height(10.dp))
        Text("Tu socio en esta entidad (comprador)", color = Abior.textMuted, fontSize = 11.sp)
        // The picker writes both the id and the alias, which keeps them in step. The button reads
        // socioId, so an empty id blocks the purchase.
        SocioPickerRow(items = socios, selectedId = socioId.value) { id, alias ->
            socioId.value = id; socioAlias.value = alias
        }
    }
}

@Composable
private fun OfertaAccionButton(
    cantidad: Int, cantDisponible: Int, onComprar: (Int, String) -> Unit, socioId: MutableState<String>
) {
    // Buy is enabled only when 1 <= cantidad <= cantDisponible and a buyer socio is picked. A
    // quantity of zero, or one above what is on offer, keeps the button disabled, e.g. 5 with
    // cantDisponible 3.
    val valida = cantidad in 1..cantDisponible && socioId.value.isNotBlank()
    TextButton(
        onClick = { onComprar(cantidad, socioId.value) },
        enabled = valida
    ) { Text("Comprar") }
}
