/*
 * Shows a modal dialog where the user sets how many hours they can work on each weekday and what
 * time their working day starts, then saves that through the API. Seven hour values, the start
 * time, a saving flag and an error message live in remembered state, seeded from the optional
 * initial DTO or from defaults. Sliders and a time picker change that state. Saving builds a
 * snake_case map and calls update when the initial DTO has an id, or create otherwise, on the IO
 * dispatcher. Success shows a toast and calls onGuardado; failure shows the error inside the
 * dialog.
 */
package art.abior.android.ui.tasks

import android.app.TimePickerDialog
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.CapacidadGafeteDto
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Pairs a day's display label and its request key with a getter that reads that day's hours from
 * the DTO.
 */
private data class DiaCfg(
    val label: String,
    val nombre: String,
    val getter: (CapacidadGafeteDto) -> Double,
)

/**
 * The list order, Monday at index 0 through Sunday at index 6, is the index order used by the
 * hours list, the slider rows and the save body, so all of them must change together.
 */
private val DIAS = listOf(
    DiaCfg("Lunes",     "horas_lunes",     CapacidadGafeteDto::horasLunes),
    DiaCfg("Martes",    "horas_martes",    CapacidadGafeteDto::horasMartes),
    DiaCfg("Miércoles", "horas_miercoles", CapacidadGafeteDto::horasMiercoles),
    DiaCfg("Jueves",    "horas_jueves",    CapacidadGafeteDto::horasJueves),
    DiaCfg("Viernes",   "horas_viernes",   CapacidadGafeteDto::horasViernes),
    DiaCfg("Sábado",    "horas_sabado",    CapacidadGafeteDto::horasSabado),
    DiaCfg("Domingo",   "horas_domingo",   CapacidadGafeteDto::horasDomingo),
)

@Composable
fun CapacidadEditorDialog(
    inicial: CapacidadGafeteDto?,
    onDismiss: () -> Unit,
    onGuardado: () -> Unit,
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()

    /**
     * remember has no keys, so this is computed only on first composition and a later change to
     * inicial does not reset it. Without a DTO, the defaults are 8 hours Monday to Friday and 0 on
     * the weekend.
     */
    val horas = remember {
        mutableStateOf(
            if (inicial != null) DIAS.map { it.getter(inicial) }
            else listOf(8.0, 8.0, 8.0, 8.0, 8.0, 0.0, 0.0)
        )
    }
    /**
     * take(5) keeps "HH:mm" from a value such as "08:30:00"; a null DTO or null field falls back
     * to "09:00". Saving appends ":00" again.
     */
    val horaInicio = remember { mutableStateOf(inicial?.horaInicioDia?.take(5) ?: "09:00") }
    val guardando = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }

    Dialog(onDismissRequest = onDismiss) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = androidx.compose.foundation.shape.RoundedCornerShape(16.dp),
            color = Abior.bgPrimary,
        ) {
            Column(modifier = Modifier.padding(20.dp), horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text("Mi capacidad por día", color = Abior.textPrimary, fontSize = 17.sp, fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold)
                Text(
                    "Cuántas horas puedo trabajar tareas cada día. El scheduler descuenta Eventos ya agendados.",
                    color = Abior.textMuted, fontSize = 12.sp,
                )

                // idx is the position in DIAS, and it indexes horas.value directly.
                DIAS.forEachIndexed { idx, cfg ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(cfg.label, modifier = Modifier.width(90.dp), color = Abior.textPrimary, fontSize = 14.sp)
                        // A range of 0 to 16 with 31 steps gives 33 stops, one every half hour.
                        // onValueChange also rounds to the nearest half, so 7.3 becomes
                        // round(14.6) / 2.0 = 7.5. It assigns a fresh list so the state holder
                        // sees a new value.
                        Slider(
                            value = horas.value[idx].toFloat(),
                            onValueChange = { v ->
                                val nuevo = horas.value.toMutableList()
                                nuevo[idx] = (Math.round(v * 2f) / 2.0)
                                horas.value = nuevo
                            },
                            valueRange = 0f..16f,
                            steps = 31,
                            modifier = Modifier.weight(1f),
                            colors = SliderDefaults.colors(
                                thumbColor = Abior.accentPrimary,
                                activeTrackColor = Abior.accentPrimary,
                            ),
                        )
                        val n = horas.value[idx]
                        // Whole values drop the decimal (8.0 shows "8"), and others keep one digit
                        // (7.5 shows "7.5"). format uses the default locale, so the decimal
                        // separator can be a comma.
                        val txt = if (n == n.toLong().toDouble()) "${n.toLong()}" else "%.1f".format(n)
                        Text("${txt}h", modifier = Modifier.width(48.dp), color = Abior.textPrimary, fontSize = 13.sp)
                    }
                }

                Spacer(Modifier.height(8.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Inicio jornada", modifier = Modifier.weight(1f), color = Abior.textPrimary, fontSize = 14.sp)
                    // Parses the current "HH:mm", falling back to hour 9 and minute 0 when a part
                    // is missing or not numeric. It opens a 24-hour picker and writes the result
                    // back zero-padded, for example 7 and 5 become "07:05".
                    TextButton(onClick = {
                        val parts = horaInicio.value.split(":")
                        val h = parts.getOrNull(0)?.toIntOrNull() ?: 9
                        val mm = parts.getOrNull(1)?.toIntOrNull() ?: 0
                        TimePickerDialog(ctx, { _, hh, mmin -> horaInicio.value = "%02d:%02d".format(hh, mmin) }, h, mm, true).show()
                    }) { Text(horaInicio.value, fontSize = 15.sp) }
                }

                // The error line appears only after a failed save, and it is cleared when the next
                // save starts.
                errorMsg.value?.let { Text(it, color = Color(0xFFE53935), fontSize = 12.sp) }

                Row(
                    modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Cancel is disabled while a request is in flight, so the dialog can't be
                    // dismissed through this button mid-save.
                    TextButton(onClick = onDismiss, enabled = !guardando.value) { Text("Cancelar") }
                    Button(
                        onClick = {
                            scope.launch {
                                // Setting the flag first disables both buttons and swaps the label
                                // to "Guardando...", which blocks a second tap from starting a
                                // duplicate request.
                                guardando.value = true
                                errorMsg.value = null
                                try {
                                    val body = mapOf<String, Any>(
                                        "horas_lunes" to horas.value[0],
                                        "horas_martes" to horas.value[1],
                                        "horas_miercoles" to horas.value[2],
                                        "horas_jueves" to horas.value[3],
                                        "horas_viernes" to horas.value[4],
                                        "horas_sabado" to horas.value[5],
                                        "horas_domingo" to horas.value[6],
                                        "hora_inicio_dia" to "${horaInicio.value}:00",
                                    )
                                    // The request runs on the IO dispatcher and the result comes
                                    // back to the composition scope. An existing id means update;
                                    // otherwise a new record is created.
                                    val resp = withContext(Dispatchers.IO) {
                                        val id = inicial?.id
                                        if (id != null) ApiClient.api.updateCapacidadGafete(id, body)
                                        else ApiClient.api.createCapacidadGafete(body)
                                    }
                                    if (resp.isSuccessful) {
                                        Toast.makeText(ctx, "Capacidad guardada", Toast.LENGTH_SHORT).show()
                                        onGuardado()
                                    } else {
                                        // For a non-2xx response, the message shows the status
                                        // code and at most the first 200 characters of the error
                                        // body, or nothing after the colon when there is no body.
                                        errorMsg.value = "Error ${resp.code()}: ${resp.errorBody()?.string()?.take(200).orEmpty()}"
                                    }
                                } catch (e: Exception) {
                                    // Thrown exceptions, such as network failures, show their
                                    // message, or a generic text when the message is null.
                                    errorMsg.value = e.message ?: "Error desconocido"
                                } finally {
                                    // Runs on success, error and exception alike, so the buttons
                                    // are always re-enabled, including after onGuardado has run.
                                    guardando.value = false
                                }
                            }
                        },
                        enabled = !guardando.value,
                        colors = ButtonDefaults.buttonColors(containerColor = Abior.accentPrimary, contentColor = Abior.bgPrimary),
                    ) { Text(if (guardando.value) "Guardando..." else "Guardar") }
                }
            }
        }
    }
}
