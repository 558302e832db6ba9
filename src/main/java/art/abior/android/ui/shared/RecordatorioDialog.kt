/*
 * Shows a Compose dialog for creating a reminder on an object identified by `modelName` and
 * `objectId`. The title, date-time, type, frequency, interval, scope, level and description are
 * held in remembered local state. On confirm, the title and date-time must not be blank; the
 * handler then launches a coroutine that passes fresh state holders carrying the current values to
 * `saveRecordatorio`. `isSaving` disables both buttons and blocks dismissal until that call
 * returns.
 */
package art.abior.android.ui.shared

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.launch

/**
 * `objectId`, `modelName` and `emprendimientoId` are not read by the form itself; they are
 * forwarded unchanged to `saveRecordatorio`. `onDismiss` runs from the cancel button and from
 * outside dismissal, and is also handed to the save call so it can close the dialog.
 */
@Composable
fun RecordatorioDialog(objectId: String, modelName: String, emprendimientoId: String = "", onDismiss: () -> Unit) {
    var alias by remember { mutableStateOf("") }
    var desc by remember { mutableStateOf("") }
    // Only the two chips below write this, so it is either "unico" or "periodico"; "periodico"
    // reveals the frequency and interval fields.
    var tipo by remember { mutableStateOf("unico") }
    // Set only by the scope chips to "personal" or "seguidores".
    var alcance by remember { mutableStateOf("personal") }
    var nivel by remember { mutableStateOf("notif") }          // info (silencioso) / notif / alarma (loop)
    var fechaHora by remember { mutableStateOf("") }
    // Keeps its value when the type switches back to "unico", and is passed to the save call for
    // either type.
    var frecuencia by remember { mutableStateOf("diario") }
    // Kept as text because it backs a text field; saveRecordatorio reads it as a number, 1 when it
    // is not one.
    var cada by remember { mutableStateOf("1") }
    // Mirrors whether the coroutine launched from the confirm button is still running; it drives
    // the button's spinner and the guards on every dismissal path.
    var isSaving by remember { mutableStateOf(false) }
    // The scope is tied to this composition, so the save coroutine is cancelled if the dialog
    // leaves composition before it finishes.
    val scope = rememberCoroutineScope()
    // Used for the validation toasts and passed to `saveRecordatorio`.
    val context = LocalContext.current

    // Back presses or taps outside are ignored while saving, so the dialog cannot close with a
    // save in flight.
    AlertDialog(
        onDismissRequest = { if (!isSaving) onDismiss() },
        title = { Text("Nuevo Recordatorio") },
        text = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // Required field; a blank title stops the confirm handler before anything is
                // saved.
                OutlinedTextField(value = alias, onValueChange = { alias = it }, modifier = Modifier.fillMaxWidth(), placeholder = { Text("Titulo *") }, singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(focusedTextColor = Abior.textPrimary, unfocusedTextColor = Abior.textPrimary, focusedBorderColor = Abior.accentPrimary, unfocusedBorderColor = Abior.borderDefault))
                Spacer(Modifier.height(8.dp))
                // The text is free-form; the confirm handler only rejects a blank value and passes
                // anything else through unchanged as "fecha_hora".
                OutlinedTextField(value = fechaHora, onValueChange = { fechaHora = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Fecha y hora *") },
                    placeholder = { Text("YYYY-MM-DD HH:MM", fontSize = 12.sp) }, singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(focusedTextColor = Abior.textPrimary, unfocusedTextColor = Abior.textPrimary, focusedBorderColor = Abior.accentPrimary, unfocusedBorderColor = Abior.borderDefault))

                Spacer(Modifier.height(12.dp))
                Text("Tipo", color = Abior.textMuted, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(4.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each pair is stored value to visible label; only the first element reaches
                    // state, e.g. tapping "Periodico" sets `tipo` to "periodico".
                    listOf("unico" to "Unico", "periodico" to "Periodico").forEach { (v, l) ->
                        FilterChip(selected = tipo == v, onClick = { tipo = v }, label = { Text(l, fontSize = 13.sp) },
                            colors = FilterChipDefaults.filterChipColors(selectedContainerColor = Abior.accentPrimary.copy(alpha = 0.15f), selectedLabelColor = Abior.accentPrimary))
                    }
                }

                // These fields are hidden for one-time reminders, but their last values stay in
                // state.
                if (tipo == "periodico") {
                    Spacer(Modifier.height(8.dp))
                    Text("Frecuencia", color = Abior.textMuted, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                    Spacer(Modifier.height(4.dp))
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // The stored value is the lowercase word; the label only capitalises its
                        // first letter, so "quincenal" shows as "Quincenal".
                        listOf("diario", "semanal", "quincenal", "mensual", "anual").forEach { f ->
                            FilterChip(selected = frecuencia == f, onClick = { frecuencia = f }, label = { Text(f.replaceFirstChar { it.uppercase() }, fontSize = 11.sp) },
                                colors = FilterChipDefaults.filterChipColors(selectedContainerColor = Abior.accentPrimary.copy(alpha = 0.15f), selectedLabelColor = Abior.accentPrimary))
                        }
                    }
                    Spacer(Modifier.height(4.dp))
                    // Accepts any text, including letters or an empty string; no check happens
                    // here or in the confirm handler.
                    OutlinedTextField(value = cada, onValueChange = { cada = it }, modifier = Modifier.fillMaxWidth(),
                        label = { Text("Cada (cantidad de periodos)") }, singleLine = true,
                        colors = OutlinedTextFieldDefaults.colors(focusedTextColor = Abior.textPrimary, unfocusedTextColor = Abior.textPrimary, focusedBorderColor = Abior.accentPrimary, unfocusedBorderColor = Abior.borderDefault))
                }

                Spacer(Modifier.height(12.dp))
                Text("Alcance", color = Abior.textMuted, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(4.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // "seguidores" widens the reminder beyond the current user; the label says it
                    // reaches all followers.
                    listOf("personal" to "Solo yo", "seguidores" to "Todos los seguidores").forEach { (v, l) ->
                        FilterChip(selected = alcance == v, onClick = { alcance = v }, label = { Text(l, fontSize = 13.sp) },
                            colors = FilterChipDefaults.filterChipColors(selectedContainerColor = Abior.accentPrimary.copy(alpha = 0.15f), selectedLabelColor = Abior.accentPrimary))
                    }
                }

                Spacer(Modifier.height(8.dp))
                Text("Nivel", color = Abior.textMuted, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(4.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each triple is value, label and a hint; only value and label are used to
                    // build the chips.
                    listOf(Triple("info", "Info", "Silencioso, solo badge"), Triple("notif", "Notif", "Sonido corto"), Triple("alarma", "Alarma", "Sonido en loop")).forEach { (v, l, _) ->
                        FilterChip(selected = nivel == v, onClick = { nivel = v }, label = { Text(l, fontSize = 13.sp) },
                            colors = FilterChipDefaults.filterChipColors(
                                selectedContainerColor = if (v == "alarma") Color(0xFFFFA726).copy(alpha = 0.18f) else Abior.accentPrimary.copy(alpha = 0.15f),
                                selectedLabelColor = if (v == "alarma") Color(0xFFFFA726) else Abior.accentPrimary))
                    }
                }
                // Shown only for the alarm level, in the same orange, to warn that the sound
                // repeats until dismissed or snoozed.
                if (nivel == "alarma") {
                    Text("La alarma suena en loop hasta que la descartas o pospones.", modifier = Modifier.padding(start = 4.dp, top = 4.dp), color = Color(0xFFFFA726), fontSize = 11.sp)
                }

                Spacer(Modifier.height(8.dp))
                // Optional. `maxLines` limits how many lines are visible, not how long the text
                // can be.
                OutlinedTextField(value = desc, onValueChange = { desc = it }, modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("Descripcion") }, maxLines = 3,
                    colors = OutlinedTextFieldDefaults.colors(focusedTextColor = Abior.textPrimary, unfocusedTextColor = Abior.textPrimary, focusedBorderColor = Abior.accentPrimary, unfocusedBorderColor = Abior.borderDefault))
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    if (alias.isBlank()) { Toast.makeText(context, "El titulo es requerido", Toast.LENGTH_SHORT).show(); return@TextButton }
                    if (fechaHora.isBlank()) { Toast.makeText(context, "La fecha y hora son requeridas", Toast.LENGTH_SHORT).show(); return@TextButton }
                    isSaving = true
                    scope.launch {
                        // saveRecordatorio posts the record in the backend's fields, schedules the
                        // exact alarm for nivel "alarma" and closes the dialog once it is saved.
                        saveRecordatorio(modelName, objectId, emprendimientoId, context, onDismiss,
                            mutableStateOf(alias), mutableStateOf(desc), mutableStateOf(tipo), mutableStateOf(alcance),
                            mutableStateOf(nivel), mutableStateOf(fechaHora), mutableStateOf(frecuencia), mutableStateOf(cada), mutableStateOf(true))
                        // Runs after `saveRecordatorio` returns, re-enabling the buttons. The
                        // `mutableStateOf(true)` passed above is a separate holder, so only this
                        // line clears the dialog's own flag.
                        isSaving = false
                    }
                },
                enabled = !isSaving
            ) {
                // While saving, a small spinner replaces the "Guardar" label inside the disabled
                // button.
                if (isSaving) CircularProgressIndicator(modifier = Modifier.size(16.dp), color = Abior.accentPrimary, strokeWidth = 2.dp)
                else Text("Guardar", color = Abior.accentPrimary)
            }
        },
        dismissButton = { TextButton(onClick = { if (!isSaving) onDismiss() }) { Text("Cancelar", color = Abior.textSecondary) } },
        containerColor = Abior.bgElevated
    )
}
