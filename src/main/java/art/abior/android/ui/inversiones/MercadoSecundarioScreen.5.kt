package art.abior.android.ui.inversiones

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.ui.theme.Abior

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TransaccionCard(t: MercadoSecundarioTransaccion) {
    // Only the exact value "COMPRA" gets the buyer label; every other tipo, including blank or
    // lowercase, falls through to the peer-to-peer sale label.
    val tipoDisplay = if (t.tipo == "COMPRA") "Compra de vendedores" else "Venta entre usuarios"
    // Both pending codes share one label, and an unknown estado is shown raw rather than hidden,
    // so new backend states still render.
    val estadoDisplay = when (t.estado) {
        "PENDIENTE", "PENDIENTE_ACEPTACION" -> "Esperando aceptación"
        "PROPUESTA_CONTRA" -> "Contra-propuesta"
        "APROBADA" -> "Aprobada"
        "RECHAZADA" -> "Rechazada"
        "CANCELADA" -> "Cancelada"
        "EJECUTADA" -> "Ejecutada"
        else -> t.estado
    }
    // The total comes from the transaction as given, not from cantidad × precioUnitario, so the
    // printed product can disagree with it if the two are out of step.
    val totalUsd = t.total
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = Abior.bgSurfaceElevated),
        shape = RoundedCornerShape(12.dp),
        border = BorderStroke(1.dp, Color(Abior.cardBorderColor)),
    ) {
        Column(modifier = Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    // The series suffix is added only when non-blank, avoiding an empty "()" after
                    // the name.
                    Text(
                        t.accionNombre + (if (t.accionSerie.isNotBlank()) " (${t.accionSerie})" else ""),
                        color = Abior.textPrimary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Text(
                        tipoDisplay,
                        color = Abior.textMuted,
                        fontSize = 11.sp,
                    )
                }
                // The badge tint is the accent at 15% alpha, so the accent-colored text on it
                // stays readable.
                Surface(
                    color = Abior.accentPrimary.copy(alpha = .15f),
                    shape = RoundedCornerShape(6.dp),
                ) {
                    Text(
                        estadoDisplay,
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                        color = Abior.accentPrimary,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
            Spacer(Modifier.height(6.dp))
            Text(
                "De ${t.vendedor} → ${t.comprador}",
                color = Abior.textSecondary,
                fontSize = 12.sp,
            )
            Row(verticalAlignment = Alignment.Top) {
                // Weight 1f lets this line take the remaining width and wrap, keeping the date at
                // its natural width on the right.
                Text(
                    "${t.cantidad} × $${fmtMoney(t.precioUnitario)} = $${fmtMoney(totalUsd)}",
                    modifier = Modifier.weight(1f),
                    color = Color(0xFF4CAF50),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // A blank fecha is skipped entirely, so the amount line then fills the whole row.
                if (t.fecha.isNotBlank()) {
                    Text(
                        t.fecha,
                        color = Abior.textMuted,
                        fontSize = 11.sp,
                    )
                }
            }
        }
    }
}
