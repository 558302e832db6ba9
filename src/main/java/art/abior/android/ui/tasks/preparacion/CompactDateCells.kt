/*
 * Compact calendar cells for task rows that show an ISO date or an offset date-time string, or "—"
 * when the value is missing or unparseable; tapping a cell opens Material3 pickers. The date cell
 * runs one DatePicker and reports the day as an ISO yyyy-MM-dd string. The date-time cell chains a
 * DatePicker and then a TimePicker, handing the chosen day between them through pendingDate. It
 * reports an ISO string with offset, built from Mexico City wall time. Each cell keeps its
 * dialog-open flags in remembered state and sends results only through onChange.
 */
package art.abior.android.ui.tasks.preparacion

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.ui.theme.Abior
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Used to pick "today" when there is no value, to show stored instants as local wall time, and to
 * find the offset written back on save.
 */
private val CDMX_ZONE: ZoneId = ZoneId.of("America/Mexico_City")
private val ES_LOCALE = Locale("es")
/**
 * Month abbreviations come from the Spanish locale, so the text depends on the JDK's locale data.
 */
private val SHORT_DATE_FMT = DateTimeFormatter.ofPattern("d MMM", ES_LOCALE)
private val SHORT_DATETIME_FMT = DateTimeFormatter.ofPattern("d MMM HH:mm", ES_LOCALE)

/**
 * Celda compacta para fechas en tareas: muestra `d MMM`
 * o `—` si vacío. Tap abre un Material3 DatePicker; al confirmar el dialog,
 * dispara `onChange(localDate.toString())`. Texto de 12sp.
 */
@Composable
fun CompactDateCell(
    value: String,
    onChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    widthDp: Dp = 64.dp,
) {
    // Keyed on value so parsing reruns only when the string changes; an empty or malformed string
    // gives null, which makes the cell show "—" in the muted color.
    val parsed = remember(value) {
        runCatching { LocalDate.parse(value) }.getOrNull()
    }
    val display = parsed?.format(SHORT_DATE_FMT) ?: "—"
    var open by remember { mutableStateOf(false) }

    Box(
        modifier = modifier
            .width(widthDp)
            .fillMaxHeight()
            .clip(RoundedCornerShape(4.dp))
            .clickable { open = true },
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = display,
            color = if (parsed == null) Abior.textMuted else Abior.textPrimary,
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
        )
    }

    if (open) {
        // The Material3 DatePicker stores its selection as midnight UTC, so the local day is
        // encoded at the UTC start of day; converting with another zone could shift the shown day
        // by one.
        val initMillis = (parsed ?: LocalDate.now(CDMX_ZONE))
            .atStartOfDay(java.time.ZoneOffset.UTC).toInstant().toEpochMilli()
        // Created inside the if, so each opening starts from the current value rather than from a
        // previous selection.
        val state = rememberDatePickerState(initialSelectedDateMillis = initMillis)
        DatePickerDialog(
            onDismissRequest = { open = false },
            confirmButton = {
                TextButton(onClick = {
                    state.selectedDateMillis?.let { ms ->
                        val d = java.time.Instant.ofEpochMilli(ms)
                            .atZone(java.time.ZoneOffset.UTC)
                            .toLocalDate()
                        onChange(d.toString())
                    }
                    open = false
                }) { Text("OK", fontSize = 12.sp) }
            },
            dismissButton = {
                TextButton(onClick = { open = false }) {
                    Text("Cancelar", fontSize = 12.sp)
                }
            },
        ) {
            DatePicker(state = state)
        }
    }
}

/**
 * Celda compacta para fechas con hora (ISO con offset, interpretadas en
 * la zona de Ciudad de México). Tap → DatePicker → TimePicker.
 * Muestra `d MMM HH:mm` o `—` si vacío.
 */
@Composable
fun CompactDateTimeCell(
    value: String,
    onChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    widthDp: Dp = 80.dp,
) {
    // Any incoming offset is converted to Mexico City time, so the display and the picker defaults
    // show that zone's wall clock, not the stored offset.
    val parsedZdt = remember(value) {
        runCatching { OffsetDateTime.parse(value).atZoneSameInstant(CDMX_ZONE) }.getOrNull()
    }
    val display = parsedZdt?.format(SHORT_DATETIME_FMT) ?: "—"
    var openDate by remember { mutableStateOf(false) }
    var openTime by remember { mutableStateOf(false) }
    // Carries the confirmed day from the date dialog to the time dialog; it is reset to null
    // whenever the time dialog closes.
    var pendingDate by remember { mutableStateOf<LocalDate?>(null) }

    Box(
        modifier = modifier
            .width(widthDp)
            .fillMaxHeight()
            .clip(RoundedCornerShape(4.dp))
            .clickable { openDate = true },
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = display,
            color = if (parsedZdt == null) Abior.textMuted else Abior.textPrimary,
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
        )
    }

    if (openDate) {
        val initMillis = (parsedZdt?.toLocalDate() ?: LocalDate.now(CDMX_ZONE))
            .atStartOfDay(java.time.ZoneOffset.UTC).toInstant().toEpochMilli()
        val state = rememberDatePickerState(initialSelectedDateMillis = initMillis)
        DatePickerDialog(
            onDismissRequest = { openDate = false },
            confirmButton = {
                TextButton(onClick = {
                    state.selectedDateMillis?.let { ms ->
                        pendingDate = java.time.Instant.ofEpochMilli(ms)
                            .atZone(java.time.ZoneOffset.UTC)
                            .toLocalDate()
                        // Both flags change only when a day is selected; with no selection,
                        // "Siguiente" leaves the date dialog open.
                        openDate = false
                        openTime = true
                    }
                }) { Text("Siguiente", fontSize = 12.sp) }
            },
            dismissButton = {
                TextButton(onClick = { openDate = false }) {
                    Text("Cancelar", fontSize = 12.sp)
                }
            },
        ) {
            DatePicker(state = state)
        }
    }

    if (openTime) {
        // With no parsable value, the time picker starts at 09:00.
        val initTime = parsedZdt?.toLocalTime() ?: LocalTime.of(9, 0)
        val timeState = rememberTimePickerState(
            initialHour = initTime.hour,
            initialMinute = initTime.minute,
            is24Hour = true,
        )
        // Dismissing clears pendingDate so a later opening cannot reuse a stale day.
        AlertDialog(
            onDismissRequest = { openTime = false; pendingDate = null },
            title = { Text("Hora", fontSize = 12.sp) },
            text = { TimePicker(state = timeState) },
            confirmButton = {
                TextButton(onClick = {
                    val d = pendingDate ?: parsedZdt?.toLocalDate()
                        ?: LocalDate.now(CDMX_ZONE)
                    val ldt = LocalDateTime.of(d, LocalTime.of(timeState.hour, timeState.minute))
                    val offset = CDMX_ZONE.rules.getOffset(ldt)
                    val iso = ldt.atOffset(offset).format(java.time.format.DateTimeFormatter.ISO_OFFSET_DATE_TIME)
                    onChange(iso)
                    openTime = false
                    pendingDate = null
                }) { Text("OK", fontSize = 12.sp) }
            },
            dismissButton = {
                TextButton(onClick = { openTime = false; pendingDate = null }) {
                    Text("Cancelar", fontSize = 12.sp)
                }
            },
        )
    }
}
