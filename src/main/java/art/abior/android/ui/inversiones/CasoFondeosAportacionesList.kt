/*
 * Shows the contributions of a round as tappable rows, or a hint line when there are none. Partner
 * ids are resolved to display names through sociosMap, and every amount is shown in the one moneda
 * passed in. The only output is a write to the shared editarAportacion state: tapping a row stores
 * that row's raw map there.
 */
package art.abior.android.ui.inversiones

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import art.abior.android.ui.theme.Abior

@Composable
internal fun CasoFondeosAportacionesList(
    aportaciones: List<Map<String, Any?>>,
    moneda: String,
    sociosMap: Map<String, String>,
    editarAportacion: MutableState<Map<String, Any?>?>,
) {
    if (aportaciones.isEmpty()) {
        Text(
            "Sin aportaciones registradas. Toca + para crear una.",
            modifier = Modifier.padding(12.dp),
            color = Abior.textMuted,
            fontSize = 11.sp,
        )
    } else {
        aportaciones.forEach { ap ->
            val socioId = ap["socio"] as? String
            // Name lookup falls back in order. An id found in sociosMap gives its name. An id not
            // found shows only its first eight characters, so "abcdef123456" becomes "abcdef12". A
            // missing or non-string socio shows "(sin socio)".
            val socioNombre = socioId?.let { sociosMap[it] } ?: socioId?.take(8) ?: "(sin socio)"
            // A missing or non-numeric monto is shown as 0.0. The click stores the original
            // unconverted map ap, not the derived values.
            AportacionRowSmall(
                socioNombre = socioNombre,
                monto = (ap["monto"] as? Number)?.toDouble() ?: 0.0,
                moneda = moneda,
                fecha = ap["fecha"] as? String,
                ref = ap["ref"] as? String,
                onClick = { editarAportacion.value = ap },
            )
        }
    }

}

/**
 * Fila compacta de una aportación: socio con fecha y referencia debajo, y el monto con su moneda a
 * la derecha. Toda la fila es tocable.
 */
@Composable
private fun AportacionRowSmall(
    socioNombre: String,
    monto: Double,
    moneda: String,
    fecha: String?,
    ref: String?,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(socioNombre, color = Abior.textPrimary, fontSize = 13.sp)
            // Only the first ten characters of fecha are kept. Null or blank parts are dropped
            // before joining, so a blank ref with a present fecha shows just the fecha, and when
            // both are absent the detail line is omitted entirely.
            val detalle = listOfNotNull(fecha?.take(10), ref).filter { it.isNotBlank() }.joinToString(" · ")
            if (detalle.isNotEmpty()) Text(detalle, color = Abior.textMuted, fontSize = 11.sp)
        }
        // The literal dollar sign comes before an amount formatted to two decimals with the
        // default locale. For example, monto 1234.5 gives "$1234.50" followed by moneda.
        Text(
            "\$%.2f $moneda".format(monto),
            color = Abior.accentPrimary,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
