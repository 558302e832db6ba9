/*
 * Shows a modal alert comparing available stock with the requested quantity, then hands the choice
 * back to the caller through three callbacks. It keeps no state of its own. Each button only
 * invokes its callback, so the caller must stop composing the dialog to close it and must act on
 * the choice itself.
 */
package art.abior.android.ui.shared

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import art.abior.android.ui.theme.Abior

/**
 * Diálogo de stock insuficiente: muestra el stock disponible frente a la cantidad solicitada.
 *
 * Opciones del usuario:
 * - Consumir lo disponible → llama a [onRetryPartial]
 * - Permitir stock negativo → llama a [onAllowNegative]
 * - Cancelar → llama a [onDismiss]
 */
@Composable
fun InsufficientStockDialog(
    stockActual: Double,
    cantidadPedida: Double,
    skuAlias: String? = null,
    onDismiss: () -> Unit,
    onRetryPartial: () -> Unit,
    onAllowNegative: () -> Unit,
) {
    // Tapping outside or pressing back calls the same onDismiss as Cancelar, so every way of
    // leaving without a choice runs identical caller code.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(
                "Stock Insuficiente",
                color = Abior.accentDanger,
                fontSize = 16.sp,
            )
        },
        text = {
            Column {
                // Only a null alias hides this line; an empty string still renders the "Insumo: "
                // label.
                if (skuAlias != null) {
                    Text(
                        "Insumo: $skuAlias",
                        color = Abior.textSecondary,
                        fontSize = 13.sp,
                    )
                    Spacer(Modifier.height(4.dp))
                }
                // Doubles are interpolated with Kotlin's default formatting, so 3.0 shows as "3.0"
                // and no rounding or unit is applied.
                Text(
                    "Stock disponible: $stockActual",
                    color = Abior.textPrimary,
                    fontSize = 14.sp,
                )
                Text(
                    "Cantidad solicitada: $cantidadPedida",
                    color = Abior.accentDanger,
                    fontSize = 14.sp,
                )
                Spacer(Modifier.height(12.dp))
                Text(
                    "Elige cómo proceder:",
                    color = Abior.textSecondary,
                    fontSize = 12.sp,
                )
            }
        },
        confirmButton = {
            Button(onClick = { onRetryPartial() }) {
                // The label shows stockActual, but onRetryPartial takes no argument, so the caller
                // must supply that quantity again itself.
                Text("Consumir lo disponible ($stockActual)")
            }
        },
        dismissButton = {
            Column {
                // Stacking both buttons in a full-width Column inside the dismiss slot places the
                // force option above Cancelar.
                OutlinedButton(
                    onClick = { onAllowNegative() },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text("Forzar desfase", fontSize = 13.sp, color = Abior.accentDanger)
                }
                Spacer(Modifier.height(4.dp))
                TextButton(
                    onClick = onDismiss,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text("Cancelar", fontSize = 13.sp)
                }
            }
        },
    )
}
