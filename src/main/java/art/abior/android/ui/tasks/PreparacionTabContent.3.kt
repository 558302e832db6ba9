package art.abior.android.ui.tasks

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.model.PreparacionDashboardDto
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Launches preparacionTabContentBody on the given scope, so this returns before that work runs.
 * The scope's lifetime decides whether the work finishes.
 */
private fun PreparacionTabContentLambda52Lambda51Lambda50Lambda49Lambda48Lambda47(
    scope: CoroutineScope,
    d: PreparacionDashboardDto,
    ctx: Context,
    aplicandoPropuesta: MutableState<Boolean>,
    localRefreshKey: MutableState<Int>,
) {
    scope.launch {
        preparacionTabContentBody(d, ctx, aplicandoPropuesta, localRefreshKey)
    }
}

private fun PreparacionTabContentLambda54Lambda53(capacidadDialogOpen: MutableState<Boolean>) {
    PreparacionTabContentLambda22(capacidadDialogOpen, false)
}

/**
 * Closes the capacity dialog and then bumps localRefreshKey by one. Readers keyed on that value
 * see a new key and load again. Closing alone, as in the function above, leaves the key unchanged.
 */
private fun PreparacionTabContentLambda56Lambda55(
    capacidadDialogOpen: MutableState<Boolean>,
    localRefreshKey: MutableState<Int>,
) {
    PreparacionTabContentLambda22(capacidadDialogOpen, false)
    // Reads the current key and writes it back plus one, for example 3 becomes 4. A fresh value is
    // needed each time, because rewriting the same number would not count as a change.
    PreparacionTabContentLambda19(localRefreshKey, PreparacionTabContentLambda18(localRefreshKey) + 1)
}

// =====================================================================
// Header con información textual (la "lectura" del estado actual).
// =====================================================================
@Composable
private fun HeaderMetricas(d: PreparacionDashboardDto) {
    // "deficit" and "sin_capacidad" share the red used for the Déficit chip, and "apretado" is
    // orange. Any other value, including an unknown one, falls to green.
    val alertaColor: Color = when (d.alertaGlobal) {
        "deficit" -> Color(0xFFE53935)
        "apretado" -> Color(0xFFFF9800)
        "sin_capacidad" -> Color(0xFFE53935)
        else -> Color(0xFF4CAF50)
    }
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = Abior.bgElevated,
        border = BorderStroke(1.dp, alertaColor.copy(alpha = 0.3f)),
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(
                text = titleParaHeader(d),
                color = Abior.textPrimary,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Spacer(Modifier.height(4.dp))
            Text(
                text = subtituloParaHeader(d),
                color = Abior.textMuted,
                fontSize = 13.sp,
            )
            Spacer(Modifier.height(10.dp))
            // Pares clave-valor en una fila scrollable.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                MetricaChip("Capacidad", "${fmt(d.capacidadDisponibleH)}h")
                MetricaChip("Demanda", "${fmt(d.demandaTotalH)}h")
                MetricaChip("Eventos", "${fmt(d.eventosHPeriodo)}h")
                // The Déficit chip only appears for a strictly positive deficit. Zero or a
                // negative value shows just the other three chips.
                if (d.deficitH > 0) {
                    MetricaChip("Déficit", "${fmt(d.deficitH)}h", Color(0xFFE53935))
                }
            }
        }
    }
}

/**
 * Each alertaGlobal value gets its own title. Any string not matched here, like in the color
 * choice above, reads as the on-track message.
 */
private fun titleParaHeader(d: PreparacionDashboardDto): String = when (d.alertaGlobal) {
    "deficit" -> "Necesitas ${fmt(d.horasPorDiaNecesarias)} h/día para entregar a tiempo"
    "apretado" -> "Agenda apretada: ${fmt(d.horasPorDiaNecesarias)} h/día"
    "sin_capacidad" -> "Sin capacidad configurada"
    else -> "${fmt(d.horasPorDiaNecesarias)} h/día deberían bastar"
}

private fun subtituloParaHeader(d: PreparacionDashboardDto): String {
    val deficitH = d.deficitH
    // Shows the deficit with the date range only when deficitH is above zero. Otherwise it shows
    // the range alone.
    return if (deficitH > 0) {
        "Tienes déficit de ${fmt(deficitH)}h del ${d.rango.desde} al ${d.rango.hasta}."
    } else {
        "Periodo ${d.rango.desde} → ${d.rango.hasta}."
    }
}
