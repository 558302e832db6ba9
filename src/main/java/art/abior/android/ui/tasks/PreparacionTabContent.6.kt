package art.abior.android.ui.tasks

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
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
import art.abior.android.data.model.PreparacionTareaPendienteDto
import art.abior.android.ui.theme.Abior

// Small chip showing a day's label and its scheduled hours; highlighted when hours > 0.
@Composable
private fun DiaHoras(label: String, horas: Double) {
    val tieneHoras = horas > 0
    // Zero or negative hours fall back to the plain page background, so only days with scheduled
    // hours stand out.
    val fondo = if (tieneHoras) Abior.accentPrimary.copy(alpha = 0.12f) else Abior.bgPrimary

    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(fondo)
            .padding(horizontal = 8.dp, vertical = 4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        Text(label, color = Abior.textMuted, fontSize = 10.sp)
        Text(
            "${fmt(horas)}h",
            color = Abior.textPrimary,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/**
 * One clickable row for a pending task, made up of a status dot, the title with a summary line,
 * and an alert badge.
 */
@Composable
private fun TareaPendienteRow(
    t: PreparacionTareaPendienteDto,
    onClick: () -> Unit,
) {
    // Alert kind -> status dot colour and badge text; unknown or missing alerts show "OK".
    val (dotColor, badge) = when (t.alerta) {
        "tarde" -> Color(0xFFE53935) to "Tarde"
        "apretado" -> Color(0xFFFF9800) to "Apretado"
        "omitida" -> Color(0xFF9E9E9E) to "Sin estimación"
        "no_agendada" -> Color(0xFF9E9E9E) to "Sin agendar"
        else -> Color(0xFF4CAF50) to "OK"
    }
    Surface(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(10.dp),
        color = Abior.bgElevated,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Box(
                modifier = Modifier
                    .size(10.dp)
                    .background(dotColor, CircleShape),
            )
            // Weight 1 lets the text column take the width left between the dot and the badge.
            // Long titles and subtitles are cut with an ellipsis rather than pushing the badge off
            // the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    t.tarea.titulo,
                    color = Abior.textPrimary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Joins up to three parts with " · ", for example "Diseño · 4h estim. · 3/5d". The
                // estimate and days parts are left out when their values are null, so the line can
                // be the category alone.
                val sub = buildString {
                    append(t.tarea.categoria)
                    t.estimacion?.let { append(" · ${fmt(it.horasEstimadas)}h estim.") }
                    t.diasUsados?.let { du ->
                        append(" · ${fmt(t.totalAgendado)}/${fmt(du.toDouble())}d")
                    }
                }
                Text(
                    sub,
                    color = Abior.textSecondary,
                    fontSize = 11.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // The badge uses the dot colour, so both carry the same alert kind.
            Text(
                badge,
                color = dotColor,
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}
