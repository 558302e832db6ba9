package art.abior.android.ui.tasks

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.model.PreparacionDashboardDto
import art.abior.android.ui.theme.Abior

// "Proposal ready" card: a heading, a summary of the scheduled slots and the apply button.
@Composable
private fun AplicarPropuestaCard(
    dashboard: PreparacionDashboardDto,
    enabled: Boolean,
    onAplicar: () -> Unit,
) {
    // Counts every scheduled slot across all pending tasks; tasks with an empty slot list add
    // zero.
    val totalSlots = dashboard.tareasPendientes.sumOf { it.slots.size }
    // With nothing scheduled there is nothing to apply, so the card is not shown at all.
    if (totalSlots == 0) return
    Card(
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = Abior.Border),
        modifier = Modifier.fillMaxWidth(),
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(
                "Propuesta lista",
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                color = Abior.TextPrimary,
            )
            // Only tasks that received at least one slot are counted, so for slot counts 3, 0 and
            // 2 the text reads "5 bloques agendados en 2 tareas."
            val tareasConSlots = dashboard.tareasPendientes.count { it.slots.isNotEmpty() }
            Text(
                "$totalSlots bloques agendados en $tareasConSlots tareas.",
                fontSize = 12.sp,
                color = Abior.TextMuted,
            )
            Spacer(Modifier.height(10.dp))
            Button(
                onClick = onAplicar,
                enabled = enabled,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Abior.AccentPrimary,
                    contentColor = Abior.BgPrimary,
                ),
            ) {
                Text("Aplicar y editar en ClickUp")
            }
        }
    }
}

// fmt(d): si d es entero, sin decimal; sino 1 decimal.
fun fmt(d: Double): String {
    // A value equals its truncated Long only when it has no fractional part, so 4.0 becomes "4"
    // while 4.25 falls through.
    if (d == d.toLong().toDouble()) {
        return d.toLong().toString()
    }
    // Uses the default locale, so the decimal separator may be a comma; 4.25 gives "4.3" or "4,3".
    return String.format("%.1f", d)
}
