/*
 * Draws a gafete's weekly capacity as one tappable summary row and opens the capacity editor
 * dialog from it. A missing capacity, or any single missing day, falls back to per-day defaults.
 * The row's only state is whether the editor is shown.
 */
package art.abior.android.ui.tasks.preparacion

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.model.CapacidadGafeteDto
import art.abior.android.ui.theme.Abior

/**
 * Fila compacta con la capacidad del gafete: horas por día (sin capacidad guardada, los defaults
 * del editor: 8h lun-vie) y hora de inicio. Tocarla abre el editor; al guardar llama a onChanged.
 */
@Composable
fun CapacidadFilaInline(
    gafeteId: String,
    capacidad: CapacidadGafeteDto?,
    onChanged: () -> Unit,
) {
    var showEditor by remember { mutableStateOf(false) }
    // One entry per day, Monday to Sunday. Each day falls back on its own, so a capacity with only
    // some days set shows defaults for the rest, with weekend days defaulting to 0.
    val dias = listOf(
        "L" to (capacidad?.horasLunes ?: 8.0),
        "M" to (capacidad?.horasMartes ?: 8.0),
        "Mi" to (capacidad?.horasMiercoles ?: 8.0),
        "J" to (capacidad?.horasJueves ?: 8.0),
        "V" to (capacidad?.horasViernes ?: 8.0),
        "S" to (capacidad?.horasSabado ?: 0.0),
        "D" to (capacidad?.horasDomingo ?: 0.0),
    )

    // The width is set to TABLE_WIDTH. The clip comes before clickable, so the touch ripple stays
    // inside the rounded corners.
    Row(
        modifier = Modifier
            .width(TABLE_WIDTH)
            .clip(RoundedCornerShape(6.dp))
            .clickable { showEditor = true }
            .padding(horizontal = 12.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Days with 0 hours are muted; the others use the primary text color.
        dias.forEach { (dia, horas) ->
            Text(
                "$dia ${fmt(horas)}h",
                color = if (horas > 0) Abior.textPrimary else Abior.textMuted,
                fontSize = 11.sp,
            )
        }
        // The spacer takes the leftover width, which pushes the start time to the row's end.
        Spacer(Modifier.weight(1f))
        // take(5) keeps hours and minutes, so "09:00:00" reads "09:00". With no capacity it shows
        // "09:00".
        Text(
            "Inicio ${(capacidad?.horaInicioDia ?: "09:00").take(5)}",
            color = Abior.textMuted,
            fontSize = 11.sp,
        )
    }

    if (showEditor) {
        // The dialog is titled with the first eight characters of the gafete id. Closing it only
        // hides it, and onChanged is passed straight through for the save.
        CapacidadEditorDialog(
            gafeteId,
            "Gafete ${gafeteId.take(8)}",
            capacidad,
            { showEditor = false },
            onChanged,
        )
    }
}
