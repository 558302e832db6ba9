package art.abior.android.ui.tasks

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.model.CapacidadGafeteDto
import art.abior.android.ui.theme.Abior

// Content of the capacity card: its title, its edit button, and the weekly hours per day
// or the default note when no capacity is set.
@Composable
private fun CapacidadCardContent(
    capacidad: CapacidadGafeteDto?,
    onEditarClick: () -> Unit,
) {
    Column(modifier = Modifier.padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = "Mi capacidad",
                color = Abior.textPrimary,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f),
            )
            TextButton(onClick = onEditarClick) { EditarLabel() }
        }
        Spacer(Modifier.height(6.dp))

        // A null capacity means none is saved yet, so only the default note is shown.
        if (capacidad == null) {
            Text(
                text = "Usando defaults: 8h lun-vie. Toca Editar para personalizar.",
                color = Abior.textMuted,
                fontSize = 12.sp,
            )
        } else {
            // Horas por día
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                DiaHoras("L", capacidad.horasLunes)
                DiaHoras("M", capacidad.horasMartes)
                // Wednesday uses "Mi" so it does not clash with the "M" already used for Monday's
                // neighbour, Tuesday.
                DiaHoras("Mi", capacidad.horasMiercoles)
                DiaHoras("J", capacidad.horasJueves)
                DiaHoras("V", capacidad.horasViernes)
                DiaHoras("S", capacidad.horasSabado)
                DiaHoras("D", capacidad.horasDomingo)
            }
            Spacer(Modifier.height(4.dp))
            // take(5) keeps only the first five characters, so a value like "08:30:00" shows as
            // "08:30"; a null start time shows "09:00".
            val horaInicioTxt = capacidad.horaInicioDia?.take(5) ?: "09:00"
            Text(
                text = "Inicio jornada: $horaInicioTxt · Total ${fmt(capacidad.horasTotalSemana ?: 0.0)}h/sem",
                color = Abior.textMuted,
                fontSize = 11.sp,
            )
        }
    }
}
