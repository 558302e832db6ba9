package art.abior.android.ui.inversiones

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.ui.theme.Abior
import kotlin.text.take

@Composable
private fun ofertaCardEstado(estadoDisplay: String) {
    Text(
        estadoDisplay,
        color = Abior.accentPrimary,
        fontSize = 10.sp,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
    )
}

@Composable
private fun TransaccionCard(t: Map<String, Any>) {
    // Reads an untyped map. Every field falls back to a placeholder when it is absent or of the
    // wrong type, so a malformed row never throws.
    val tipoDisplay = (t["tipo_display"] as? String) ?: (t["tipo"] as? String) ?: "—"
    val accion = (t["accion_alias"] as? String) ?: "Accion"
    val serie = (t["accion_serie"] as? String) ?: ""
    val vendedor = (t["socio_vendedor_alias"] as? String) ?: "—"
    val comprador = (t["socio_comprador_alias"] as? String) ?: "—"
    val cant = (t["cantidad"] as? Number)?.toInt() ?: 0
    // precio_unitario takes precedence over precio_por_accion, so either key yields the unit
    // price.
    val precio = (t["precio_unitario"] as? Number)?.toDouble()
        ?: (t["precio_por_accion"] as? Number)?.toDouble() ?: 0.0
    // When the map has no monto_total, the total is computed as quantity times unit price. For
    // example, 5 × 12.5 gives 62.5. If neither price key holds a number, the total comes out as
    // 0.0.
    val total = (t["monto_total"] as? Number)?.toDouble() ?: cant * precio
    val estadoDisplay = (t["estado_display"] as? String) ?: (t["estado"] as? String) ?: "—"
    // Keeps only the first 10 characters of created_at. For an ISO timestamp, this is the date
    // part.
    val fecha = (t["created_at"] as? String)?.take(10) ?: ""

    Surface(
        shape = RoundedCornerShape(12.dp),
        color = Abior.bgElevated,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
    ) {
        transaccionCardContent(
            vendedor = vendedor, comprador = comprador, accion = accion, serie = serie,
            tipoDisplay = tipoDisplay, estadoDisplay = estadoDisplay, cant = cant,
            precio = precio, total = total, fecha = fecha,
        )
    }
}
