/*
 * Two Compose form fields that edit a date held as text: one emits an ISO calendar date, and the
 * other emits an ISO date-time with offset in Mexico City time. Each field parses its incoming
 * value once per change and shows it formatted in Spanish, or a placeholder when parsing fails. A
 * boolean flag opens a Material 3 dialog, and confirming converts the selection back to text and
 * passes it to onChange. The date-time field chains two dialogs through flags: the date dialog
 * stores its choice in pickedDate and opens the time dialog, which combines that date with the
 * chosen hour and minute.
 */
package art.abior.android.ui.shared

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccessTime
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.Keyboard
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimeInput
import androidx.compose.material3.TimePicker
import androidx.compose.material3.TimePickerState
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import art.abior.android.ui.theme.Abior

import java.time.Instant
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Used both to display the parsed instant and to build the emitted value, so times round-trip as
 * Mexico City wall-clock times; the offset comes from the zone's rules for that date, not from a
 * fixed number.
 */
private val CDMX_ZONE: ZoneId = ZoneId.of("America/Mexico_City")
/**
 * Gives Spanish weekday and month names in both display patterns.
 */
private val ES_LOCALE: Locale = Locale("es")

/**
 * Date picker button. Composes an `OutlinedButton` that opens a
 * `DatePickerDialog` with a Material 3 `DatePicker`. Two-way bound on
 * an ISO `YYYY-MM-DD` string.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DatePickerField(
    label: String,
    value: String,
    onChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    helpText: String? = null,
    ) {

    // Keyed on value, so parsing runs again only when the string changes; text that is not an ISO
    // date becomes null and the placeholder is shown.
    val currentDate: LocalDate? = remember(value) {
        runCatching { LocalDate.parse(value) }.getOrNull()
    }
    val display: String = currentDate
        ?.format(DateTimeFormatter.ofPattern("EEE d 'de' MMMM yyyy", ES_LOCALE))
        ?: "Seleccionar fecha"

    var open: Boolean by remember { mutableStateOf(false) }

    Column(modifier = modifier) {
        Text(
            text = label,
            color = Abior.textMuted,
            fontSize = 12.sp,
        )
        Spacer(modifier = Modifier.height(4.dp))
        OutlinedButton(
            onClick = { open = true },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Icon(
                imageVector = Icons.Outlined.CalendarMonth,
                contentDescription = null,
                tint = Abior.accentPrimary,
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(text = display, color = Abior.textSecondary)
        }
        if (!helpText.isNullOrBlank()) {
            Text(text = helpText, color = Abior.textMuted, fontSize = 10.sp)
        }
    }

    if (open) {
        // The Material 3 DatePicker works in UTC epoch millis at midnight, so the date is pinned
        // to UTC start of day; using a local zone could shift it by one day. With nothing parsed,
        // today's local date is the initial selection.
        val initMillis: Long = (currentDate ?: LocalDate.now())
            .atStartOfDay(ZoneOffset.UTC)
            .toInstant()
            .toEpochMilli()
        // The state is remembered inside the if block, so it is discarded when the dialog closes;
        // each opening starts from the current value, and a cancelled selection is lost.
        val state: DatePickerState = rememberDatePickerState(
            initialSelectedDateMillis = initMillis,
        )
        DatePickerDialog(
            onDismissRequest = { open = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        state.selectedDateMillis?.let { millis ->
                            val date = Instant.ofEpochMilli(millis)
                                .atZone(ZoneOffset.UTC)
                                .toLocalDate()
                            // Reverses the UTC conversion above and prints yyyy-MM-dd, the format
                            // parsed at the top. For example, 1709596800000 ms becomes 2024-03-05.
                            // With no selection, the dialog closes and onChange is not called.
                            onChange(date.toString())
                        }
                        open = false
                    },
                    content = { Text("Aceptar") },
                )
            },
            dismissButton = {
                TextButton(
                    onClick = { open = false },
                    content = { Text("Cancelar") },
                )
            },
        ) {
            DatePicker(state = state)
        }
    }
}

/**
 * Date + time picker button. Bound on an ISO-8601 date-time string
 * with offset. Composes a date button that opens [DatePickerDialog]
 * first, then a [TimePicker] dialog after confirming the date.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DateTimePickerField(
    label: String,
    value: String,
    onChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    helpText: String? = null,
    ) {

    // Any offset is accepted and moved to the same instant in Mexico City. For example,
    // 2024-01-15T18:00:00Z displays as 12:00, because the zone is at -06:00 on that date.
    val parsed: ZonedDateTime? = remember(value) {
        runCatching {
            OffsetDateTime.parse(value).atZoneSameInstant(CDMX_ZONE)
        }.getOrNull()
    }
    // Uses an abbreviated month and a 24-hour clock, unlike the date-only field's full month name.
    val display: String = parsed
        ?.format(DateTimeFormatter.ofPattern("EEE d 'de' MMM yyyy, HH:mm", ES_LOCALE))
        ?: "Seleccionar fecha y hora"

    var openDate: Boolean by remember { mutableStateOf(false) }
    var openTime: Boolean by remember { mutableStateOf(false) }
    // Holds the date chosen in the first dialog until the time dialog confirms it. Keying on value
    // resets it to the parsed date whenever a new value arrives.
    var pickedDate: LocalDate? by remember(value) { mutableStateOf(parsed?.toLocalDate()) }

    Column(modifier = modifier) {
        Text(text = label, color = Abior.textMuted, fontSize = 12.sp)
        Spacer(modifier = Modifier.height(4.dp))
        OutlinedButton(
            onClick = { openDate = true },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Icon(
                imageVector = Icons.Outlined.CalendarMonth,
                contentDescription = null,
                tint = Abior.accentPrimary,
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(text = display, color = Abior.textSecondary)
        }
        if (!helpText.isNullOrBlank()) {
            Text(text = helpText, color = Abior.textMuted, fontSize = 10.sp)
        }
    }

    if (openDate) {
        // Starts from pickedDate rather than parsed, so reopening after picking a date but
        // cancelling the time dialog shows that picked date again.
        val initMs: Long = (pickedDate ?: LocalDate.now())
            .atStartOfDay(ZoneOffset.UTC)
            .toInstant()
            .toEpochMilli()
        val state: DatePickerState = rememberDatePickerState(
            initialSelectedDateMillis = initMs,
        )
        // Confirm closes this dialog and opens the time dialog in the same click. Cancel closes it
        // without reaching the time step, and onChange is not called.
        DatePickerDialog(
            onDismissRequest = { openDate = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        state.selectedDateMillis?.let { millis ->
                            pickedDate = Instant.ofEpochMilli(millis)
                                .atZone(ZoneOffset.UTC)
                                .toLocalDate()
                        }
                        openDate = false
                        openTime = true
                    },
                    content = { Text("Siguiente") },
                )
            },
            dismissButton = {
                TextButton(
                    onClick = { openDate = false },
                    content = { Text("Cancelar") },
                )
            },
        ) { DatePicker(state = state) }
    }

    if (openTime) {
        // The hour and minute come from the parsed value, not from pickedDate, and default to
        // 09:00 when nothing was parsed.
        val initHour: Int = parsed?.hour ?: 9
        val initMinute: Int = parsed?.minute ?: 0
        // As with the date state, this is created fresh each time the time dialog enters
        // composition. is24Hour matches the HH:mm display.
        val state: TimePickerState = rememberTimePickerState(
            initialHour = initHour,
            initialMinute = initMinute,
            is24Hour = true,
        )
        // Switches between the dial and an inline TimeInput (typeable
        // HH:MM). Toggle via the icon at the top of the dialog.
        var inputMode: Boolean by remember { mutableStateOf(false) }
        // Combining a local date and time with CDMX_ZONE follows java.time rules. A time that
        // falls in a gap is moved later, and an ambiguous time takes the earlier offset.
        AlertDialog(
            onDismissRequest = { openTime = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        pickedDate?.let { d ->
                            val zdt = d.atTime(state.hour, state.minute)
                                .atZone(CDMX_ZONE)
                            // ISO_OFFSET_DATE_TIME always writes seconds and omits a zero
                            // fraction. For example, 2024-01-15 at 12:30 gives
                            // 2024-01-15T12:30:00-06:00, which OffsetDateTime.parse above reads
                            // back.
                            val iso = zdt.toOffsetDateTime()
                                .format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
                            // Runs only when a date is known. If the value did not parse and the
                            // date dialog had no selection, Aceptar just closes the dialog.
                            onChange(iso)
                        }
                        openTime = false
                    },
                    content = { Text("Aceptar") },
                )
            },
            dismissButton = {
                TextButton(
                    onClick = { openTime = false },
                    content = { Text("Cancelar") },
                )
            },
            title = {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    Text(
                        text = "Hora",
                        modifier = Modifier.weight(1f),
                    )
                    // The icon shows the mode the user will switch to: a keyboard while the dial
                    // is shown, and a clock while typing.
                    IconButton(
                        onClick = { inputMode = !inputMode },
                    ) {
                        Icon(
                            imageVector = if (inputMode) Icons.Outlined.AccessTime
                                          else Icons.Outlined.Keyboard,
                            contentDescription = if (inputMode) "Modo reloj"
                                                 else "Escribir hora",
                            tint = Abior.accentPrimary,
                        )
                    }
                }
            },
            text = {
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.Center,
                ) {
                    // Both views share one TimePickerState, so switching modes keeps the hour and
                    // minute already chosen. inputMode is remembered inside the if block, so the
                    // dial is shown again each time the dialog opens.
                    if (inputMode) TimeInput(state = state)
                    else TimePicker(state = state)
                }
            },
        )
    }
}
