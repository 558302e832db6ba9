package art.abior.android.ui.tasks

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.model.PreparacionDashboardDto
import art.abior.android.data.model.PreparacionTareaPendienteDto
import art.abior.android.ui.theme.Abior

@Composable
private fun TareaPendienteRow(
    t: PreparacionTareaPendienteDto,
    dotColor: Color,
    badge: String,
) {
    Row(
        Modifier
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier
                .size(8.dp)
                .clip(CircleShape)
                .background(dotColor),
        )
        Spacer(Modifier.width(10.dp))
        // The weight lets the text column take all remaining width, so the badge and chevron stay
        // pinned to the right edge even with long aliases.
        Column(Modifier.weight(1f)) {
            Text(
                t.alias,
                color = Abior.textPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            val sub = subtituloTarea(t)
            if (sub != null) {
                Text(
                    sub,
                    color = Abior.textMuted,
                    fontSize = 12.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        Spacer(Modifier.width(8.dp))
        // The badge reuses the dot color, keeping the status marker and its label visually tied.
        Text(
            badge,
            color = dotColor,
            fontSize = 11.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Icon(
            imageVector = Icons.Outlined.ChevronRight,
            contentDescription = null,
            tint = Abior.textMuted,
            modifier = Modifier.size(18.dp),
        )
    }
}

/**
 * Línea de detalle bajo cada tarea pendiente: estimación, vencimiento,
 * quehacer y fecha de inicio propuesta. Devuelve null si no hay nada que mostrar.
 */
private fun subtituloTarea(t: PreparacionTareaPendienteDto): String? {
    val partes = mutableListOf<String>()
    // A zero or negative estimate is left out of the line altogether.
    if (t.estTiempo > 0) partes += "${fmt(t.estTiempo)}h"
    // take(10) keeps only the first ten characters, the date portion of a timestamp; strings
    // shorter than ten pass through unchanged.
    t.fechaLimite?.take(10)?.let { partes += "vence $it" }
    t.quehacerAlias?.let { partes += it }
    // Propuesta del motor, precedida de una flecha.
    t.propuestaFechaInicio?.take(10)?.let { partes += "→ $it" }
    // Returns null rather than an empty string when no part applies, so the caller omits the
    // second Text entirely. Parts are joined with " · ", e.g. estTiempo 1.5, fechaLimite
    // "2024-05-10T09:00" gives "1.5h · vence 2024-05-10".
    return partes.takeIf { it.isNotEmpty() }?.joinToString(" · ")
}

@Composable
private fun AplicarPropuestaCard(
    dashboard: PreparacionDashboardDto,
    enabled: Boolean,
    onAplicar: () -> Unit,
) {
    // Counts slots across every pending task, not tasks, so one task with three slots contributes
    // three to the number shown in the text.
    val totalSlots = dashboard.tareasPendientes.sumOf { it.slots.size }
    // With no slots there is nothing to apply, so the card renders nothing at all instead of a
    // disabled button.
    if (totalSlots == 0) return
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = Abior.accentPrimary.copy(alpha = 0.08f),
        border = BorderStroke(1.dp, Abior.accentPrimary.copy(alpha = 0.4f)),
    ) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Icon(
                    imageVector = Icons.Outlined.Info,
                    contentDescription = null,
                    tint = Abior.accentPrimary,
                    modifier = Modifier.size(14.dp),
                )
                Text(
                    "Plan con fecha (propuesta del motor)",
                    color = Abior.accentPrimary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            Text(
                "$totalSlots slots de tus tareas (cadenas incluidas) tienen horario " +
                    "propuesto por el motor, calculado hoy a las ${dashboard.horaCalculo} (hora de Leipzig). " +
                    "La propuesta no es tuya: no se escribe sola, se recalcula a cada cálculo y " +
                    "reemplaza cualquier propuesta previa.",
                color = Abior.textSecondary,
                fontSize = 11.sp,
            )
            // The button only forwards to onAplicar; whether it can be pressed comes from the
            // caller through enabled.
            Button(onClick = onAplicar, enabled = enabled) {
                Text("Aplicar propuesta")
            }
        }
    }
}
