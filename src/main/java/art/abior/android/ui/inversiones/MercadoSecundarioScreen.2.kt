package art.abior.android.ui.inversiones

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.ui.shared.NotificationBellAuto
import art.abior.android.ui.theme.Abior

// Mercado Secundario — ofertas de venta de acciones entre socios.

@Composable
private fun RowScope.topBarContent(
    onBack:           () -> Unit,
    entidadAlias:     MutableState<String>,
    refreshKey:       MutableState<Int>,
) {
    IconButton(onClick = onBack) {
        Text("←", color = Abior.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
    }
    Column(modifier = Modifier.weight(1f)) {
        Text("Mercado Secundario", color = Abior.textPrimary,
            fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
        // The alias line is shown only when it has visible text, so an empty or blank alias takes
        // no space.
        if (entidadAlias.value.isNotBlank())
            Text(entidadAlias.value, color = Abior.textMuted, fontSize = 12.sp)
    }
    NotificationBellAuto()
    // The lambda is remembered so the button keeps the same onClick across recompositions; each
    // tap bumps refreshKey, which triggers a reload.
    IconButton(onClick = remember { { refreshKey.value++ } }) {
        Text("↻", color = Abior.textPrimary, fontSize = 18.sp)
    }
}

// Closes the publish dialog, reloads the list and confirms to the user.
private fun onOfertaPublicada(
    context:      Context,
    publicarOpen: MutableState<Boolean>,
    refreshKey:   MutableState<Int>,
) {
    // The dialog is closed before the key changes, so the reloaded list shows without the dialog
    // over it.
    publicarOpen.value = false
    refreshKey.value++
    Toast.makeText(context, "Oferta publicada", Toast.LENGTH_SHORT).show()
}

@Composable
private fun OfertaCard(oferta: Map<String, Any>, onClick: () -> Unit) {
    val socioVendedor  = oferta["socio_vendedor_alias"] as? String ?: "—"
    val accionAlias    = oferta["accion_alias"] as? String ?: "Accion"
    val serie          = oferta["accion_serie"] as? String ?: ""
    // Numbers are read as Number so both integer and floating JSON values convert; missing or
    // non-numeric values count as zero.
    val cantOfrecida   = (oferta["cantidad_ofrecida"] as? Number)?.toInt() ?: 0
    val cantVendida    = (oferta["cantidad_vendida"] as? Number)?.toInt() ?: 0
    // When the server omits the available count, it is derived as offered minus sold, e.g. 10
    // offered and 4 sold leaves 6.
    val cantDisponible = (oferta["cantidad_disponible"] as? Number)?.toInt() ?: (cantOfrecida - cantVendida)
    val precio         = (oferta["precio_por_accion"] as? Number)?.toDouble() ?: 0.0
    // Total covers only the shares still available, not the whole offer: 6 shares at 2.5 each
    // gives 15.0.
    val total          = cantDisponible * precio
    // The display label is preferred over the raw state code, with a dash when both are missing.
    val estadoDisplay  = oferta["estado_display"] as? String
        ?: oferta["estado"] as? String ?: "—"

    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 4.dp)
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        color = Abior.bgElevated,
    ) {
        OfertaCardContent(total, accionAlias, serie, socioVendedor, estadoDisplay, cantDisponible, precio)
    }
}
