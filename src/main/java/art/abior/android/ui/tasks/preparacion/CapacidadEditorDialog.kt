/*
 * A modal dialog lets the user edit how many hours a gafete has for each day of the week and the
 * time its day starts, then saves that to the server. Each value is kept as remembered text state.
 * The state starts from capacidadActual, or from defaults when there is none, and changes through
 * DiaRow and the start-time field. Pressing the save button turns that text into a map and sends
 * it through ApiClient on the IO dispatcher. It updates the existing record when there is one and
 * creates one otherwise. Success calls onSaved and then onDismiss, while a failure shows errorMsg
 * and leaves the dialog open. The saving flag stops a second save from starting while one is in
 * progress.
 */
package art.abior.android.ui.tasks.preparacion

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.CapacidadGafeteDto
import art.abior.android.ui.theme.Abior

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * CapacidadEditorDialog
 * ---------------------
 * Dialog modal para editar la capacidad de un gafete: 7 días (horas) +
 * hora de inicio del día.
 */
@Composable
fun CapacidadEditorDialog(
    gafeteId: String,
    gafeteTitulo: String,
    capacidadActual: CapacidadGafeteDto?,
    onDismiss: () -> Unit,
    onSaved: () -> Unit,
) {
    // This scope belongs to the composition, so the save coroutine is cancelled if the dialog
    // leaves the composition mid-request.
    val scope = rememberCoroutineScope()
    // Hours are held as text so partial input such as "7." can stay in the field. Without an
    // existing capacity, weekdays default to 8 and the weekend to 0, and formatField shows 8.0 as
    // "8" and 7.5 as "7.5".
    var lunes by remember { mutableStateOf(formatField(capacidadActual?.horasLunes ?: 8.0)) }
    var martes by remember { mutableStateOf(formatField(capacidadActual?.horasMartes ?: 8.0)) }
    var miercoles by remember { mutableStateOf(formatField(capacidadActual?.horasMiercoles ?: 8.0)) }
    var jueves by remember { mutableStateOf(formatField(capacidadActual?.horasJueves ?: 8.0)) }
    var viernes by remember { mutableStateOf(formatField(capacidadActual?.horasViernes ?: 8.0)) }
    var sabado by remember { mutableStateOf(formatField(capacidadActual?.horasSabado ?: 0.0)) }
    var domingo by remember { mutableStateOf(formatField(capacidadActual?.horasDomingo ?: 0.0)) }
    var horaInicio by remember {
        // take(5) drops the seconds, so "09:00:00" becomes "09:00" and fits the five-character
        // limit of the field; a shorter value is kept whole.
        mutableStateOf((capacidadActual?.horaInicioDia ?: "09:00:00").take(5))
    }
    // saving disables both buttons and switches the save button to its progress look. A null
    // errorMsg hides the error text.
    var saving by remember { mutableStateOf(false) }
    var errorMsg by remember { mutableStateOf<String?>(null) }

    // Turning off the platform default width lets the Surface span the screen minus its 24dp side
    // padding.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp),
            shape = RoundedCornerShape(16.dp),
            color = Abior.bgElevated,
        ) {
            // Scrolling keeps the seven day rows and the buttons reachable on short screens or
            // with the keyboard open.
            Column(
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 16.dp).verticalScroll(androidx.compose.foundation.rememberScrollState()),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            "Editar capacidad",
                            color = Abior.textPrimary,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                        Text(
                            gafeteTitulo,
                            color = Abior.textMuted,
                            fontSize = 12.sp,
                        )
                    }
                    IconButton(onClick = onDismiss) {
                        Icon(Icons.Default.Close, "Cerrar", tint = Abior.textMuted)
                    }
                }
                Spacer(Modifier.height(12.dp))

                DiaRow("Lunes", lunes) { lunes = it }
                DiaRow("Martes", martes) { martes = it }
                DiaRow("Miercoles", miercoles) { miercoles = it }
                DiaRow("Jueves", jueves) { jueves = it }
                DiaRow("Viernes", viernes) { viernes = it }
                DiaRow("Sabado", sabado) { sabado = it }
                DiaRow("Domingo", domingo) { domingo = it }

                Spacer(Modifier.height(8.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Hora de inicio", modifier = Modifier.width(110.dp), color = Abior.textPrimary, fontSize = 13.sp)
                    OutlinedTextField(
                        value = horaInicio,
                        onValueChange = { if (it.length <= 5) horaInicio = it },
                        modifier = Modifier.width(110.dp),
                        placeholder = { Text("HH:MM") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        singleLine = true,
                    )
                }

                // errorMsg is set only by a failed response or a thrown exception in the save
                // coroutine, and it is cleared each time a save starts.
                if (errorMsg != null) {
                    Spacer(Modifier.height(8.dp))
                    Text(errorMsg!!, color = Abior.accentPrimary, fontSize = 12.sp)
                }

                Spacer(Modifier.height(16.dp))
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
                    // Cancel is disabled while a save runs; the close icon and dismissing the
                    // dialog from outside still call onDismiss.
                    TextButton(onClick = onDismiss, enabled = !saving) { Text("Cancelar") }
                    Spacer(Modifier.width(8.dp))
                    Button(
                        onClick = {
                            if (saving) return@Button
                            saving = true
                            errorMsg = null
                            scope.launch {
                                try {
                                    // Empty or unparsable day text is sent as 0.0, so "" or "."
                                    // gives 0.0 and "7.5" gives 7.5. A five-character time such as
                                    // "08:30" becomes "08:30:00"; anything else, such as "8:30",
                                    // is sent unchanged.
                                    val body = mapOf(
                                        "gafete" to gafeteId,
                                        "horas_lunes" to (lunes.toDoubleOrNull() ?: 0.0),
                                        "horas_martes" to (martes.toDoubleOrNull() ?: 0.0),
                                        "horas_miercoles" to (miercoles.toDoubleOrNull() ?: 0.0),
                                        "horas_jueves" to (jueves.toDoubleOrNull() ?: 0.0),
                                        "horas_viernes" to (viernes.toDoubleOrNull() ?: 0.0),
                                        "horas_sabado" to (sabado.toDoubleOrNull() ?: 0.0),
                                        "horas_domingo" to (domingo.toDoubleOrNull() ?: 0.0),
                                        "hora_inicio_dia" to if (horaInicio.length == 5) "$horaInicio:00" else horaInicio,
                                    )
                                    val api = ApiClient.api
                                    // The request runs off the main thread. An existing
                                    // capacidadActual is updated by its id, and a null one leads
                                    // to a create call with the same body.
                                    val resp = withContext(Dispatchers.IO) {
                                        if (capacidadActual != null) {
                                            api.updateCapacidadGafete(capacidadActual.id, body)
                                        } else {
                                            api.createCapacidadGafete(body)
                                        }
                                    }
                                    // onSaved runs before onDismiss, so the caller hears about the
                                    // save before it is asked to close the dialog.
                                    if (resp.isSuccessful) {
                                        onSaved()
                                        onDismiss()
                                    } else {
                                        // A non-success response leaves the dialog open with its
                                        // code shown, for example "Error 400: no se pudo guardar",
                                        // so the user can retry.
                                        errorMsg = "Error ${resp.code()}: no se pudo guardar"
                                    }
                                } catch (e: Exception) {
                                    // A thrown exception shows its message, or a generic text when
                                    // the message is null.
                                    errorMsg = e.message ?: "Error desconocido"
                                } finally {
                                    // Both buttons are enabled again after every outcome, success,
                                    // error response or exception.
                                    saving = false
                                }
                            }
                        },
                        enabled = !saving,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Abior.accentPrimary,
                            contentColor = Abior.bgPrimary,
                        ),
                    ) {
                        // While saving, a small spinner appears before the "Guardando..." label
                        // inside the same button.
                        if (saving) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(14.dp),
                                color = Abior.bgPrimary,
                                strokeWidth = 2.dp,
                            )
                            Spacer(Modifier.width(8.dp))
                        }
                        Text(if (saving) "Guardando..." else "Guardar")
                    }
                }
            }
        }
    }
}

/**
 * Draws one labelled hours field. The text lives in the caller, which takes accepted edits through
 * onChange.
 */
@Composable
private fun DiaRow(label: String, value: String, onChange: (String) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, modifier = Modifier.width(110.dp), color = Abior.textPrimary, fontSize = 13.sp)
        OutlinedTextField(
            value = value,
            onValueChange = { if (it.length <= 5 && it.all { c -> c.isDigit() || c == '.' }) onChange(it) },
            modifier = Modifier.width(90.dp),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true,
        )
        Spacer(Modifier.width(6.dp))
        Text("h", color = Abior.textMuted, fontSize = 12.sp)
    }
}

// The field is parsed back with toDoubleOrNull and only accepts '.', so the decimal separator must not depend on the locale.
private fun formatField(d: Double): String =
    if (d == d.toLong().toDouble()) d.toLong().toString() else String.format(Locale.ROOT, "%.1f", d)
