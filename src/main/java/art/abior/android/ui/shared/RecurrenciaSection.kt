/*
 * Shows an object's recurrence inside a collapsible section, and lets the user create one through
 * a dialog when none exists. Identified by a content-type model and an object id, the recurrence
 * list is fetched once per id on the IO dispatcher, and only its first entry is kept. The section
 * stays hidden until that fetch ends. The same MutableState holding that entry is handed to the
 * delete and save helpers, so the display follows whatever they write into it. The dialog only
 * collects the form values and returns them through a callback; it never saves anything itself.
 */
package art.abior.android.ui.shared

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.EventRepeat
import androidx.compose.material.icons.outlined.KeyboardArrowDown
import androidx.compose.material.icons.outlined.Repeat
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import art.abior.android.data.model.RecurrenciaDto
import art.abior.android.ui.theme.Abior

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * These are the frequency keys, in the order the dropdown lists them; the chosen key is passed
 * unchanged to the save call.
 */
private val FRECUENCIAS = listOf("diario", "semanal", "quincenal", "mensual", "anual")

/**
 * Maps each key to its display label. A key missing from this map, such as one returned by the
 * server, is shown as the raw key through the `?:` fallbacks.
 */
private val FRECUENCIA_LABELS = mapOf(
    "diario" to "Diario",
    "semanal" to "Semanal",
    "quincenal" to "Quincenal",
    "mensual" to "Mensual",
    "anual" to "Anual",
)

/**
 * Muestra y permite crear la recurrencia de un objeto.
 */
@Composable
fun RecurrenciaSection(
    contentTypeModel: String,
    objectId: String,
    modifier: Modifier = Modifier,
) {
    // These states are keyed on objectId. When objectId changes, they start over empty and
    // loading until the new fetch finishes.
    val recurrenciaState = remember(objectId) { mutableStateOf<RecurrenciaDto?>(null) }
    // The MutableState object is kept separately from this delegate because the helpers below need
    // the state itself, not a snapshot of its value.
    var recurrencia by recurrenciaState
    var isLoading by remember(objectId) { mutableStateOf(true) }
    // Not keyed on objectId, so an open dialog stays open if the object changes underneath it.
    var showDialog by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // Any exception or non-successful response leaves recurrencia null, so a failed fetch looks
    // the same as having no recurrence. isLoading is cleared on every path, so the section always
    // appears once the effect finishes.
    LaunchedEffect(objectId) {
        try {
            val resp = withContext(Dispatchers.IO) {
                getRecurrencias(contentTypeModel, objectId)
            }
            if (resp.isSuccessful) {
                // Only the first result is used; any further recurrences in the response are
                // ignored.
                recurrencia = resp.body()?.results?.firstOrNull()
            }
        } catch (_: Exception) { }
        isLoading = false
    }

    // Nothing is drawn while loading, so the header and badge never flash "0" before the data
    // arrives.
    if (isLoading) return

    // The badge can only be "1" or "0", which matches keeping a single recurrence. The add action
    // is offered only when there is none, so a second one cannot be created from here.
    CollapsibleSection(
        icon = Icons.Outlined.Repeat,
        title = "Recurrencia",
        badge = if (recurrencia != null) "1" else "0",
        onAdd = if (recurrencia == null) ({ showDialog = true }) else null,
        modifier = modifier.padding(horizontal = 20.dp, vertical = 4.dp),
    ) {
        Column(modifier = Modifier.padding(horizontal = 4.dp)) {
            // The `?:` after this let shows the placeholder text when recurrencia is null.
            recurrencia?.let { rec ->
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    color = Abior.accentPrimary.copy(alpha = 0.08f),
                ) {
                    Column(modifier = Modifier.padding(14.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Outlined.EventRepeat, null, tint = Abior.accentPrimary, modifier = Modifier.size(18.dp))
                            Spacer(Modifier.width(8.dp))
                            // The interval suffix appears only when cada is above 1. For example,
                            // semanal with cada 2 reads "Se repite Semanal cada 2", while cada 1
                            // gives just "Se repite Semanal".
                            Text(
                                "Se repite ${FRECUENCIA_LABELS[rec.frecuencia] ?: rec.frecuencia}" +
                                    if (rec.cada > 1) " cada ${rec.cada}" else "",
                                color = Abior.textPrimary,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Medium,
                            )
                        }
                        if (rec.fechaInicio != null) {
                            Spacer(Modifier.height(4.dp))
                            Text("Desde: ${rec.fechaInicio}", color = Abior.textMuted, fontSize = 12.sp)
                        }
                        if (rec.proximaEjecucion != null) {
                            // Only the part before the first "T" is kept, which drops the time
                            // from a timestamp. A value with no "T" is shown whole.
                            Text("Proxima: ${rec.proximaEjecucion.substringBefore("T")}", color = Abior.textMuted, fontSize = 12.sp)
                        }
                        Spacer(Modifier.height(8.dp))
                        // The delete runs in the composition's coroutine scope, so it is cancelled
                        // if this section leaves the composition.
                        OutlinedButton(
                            onClick = {
                                scope.launch {
                                    // Eliminar la recurrencia individual
                                    eliminarRecurrencia(context, rec, recurrenciaState)
                                }
                            },
                            shape = RoundedCornerShape(8.dp),
                            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
                        ) {
                            Text("Eliminar", fontSize = 12.sp)
                        }
                    }
                }
            } ?: Text(
                "Sin recurrencia programada",
                color = Abior.textMuted,
                fontSize = 13.sp,
                modifier = Modifier.padding(14.dp),
            )
        }
    }

    // The dialog is composed only while showDialog is true, so its fields start fresh each time it
    // opens.
    if (showDialog) {
        CrearRecurrenciaDialog(
            onDismiss = { showDialog = false },
            onCrear = { frecuencia, cada, fechaInicio, fechaFin ->
                scope.launch {
                    // Saving is launched without being awaited, and the dialog closes on the next
                    // line right away. Its result reaches the UI only through whatever the helper
                    // does with recurrenciaState.
                    guardarRecurrencia(contentTypeModel, objectId, frecuencia, cada, fechaInicio, fechaFin, context, recurrenciaState)
                }
                showDialog = false
            },
        )
    }
}

@Composable
private fun CrearRecurrenciaDialog(
    onDismiss: () -> Unit,
    onCrear: (frecuencia: String, cada: Int, fechaInicio: String, fechaFin: String) -> Unit,
) {
    // These are the form defaults: semanal, every 1, and empty dates. The interval is kept as raw
    // text so the field can hold anything while it is being typed.
    var frecuencia by remember { mutableStateOf("semanal") }
    var cada by remember { mutableStateOf("1") }
    var fechaInicio by remember { mutableStateOf("") }
    var fechaFin by remember { mutableStateOf("") }
    var showFrecPicker by remember { mutableStateOf(false) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Programar recurrencia", fontWeight = FontWeight.SemiBold) },
        text = {
            Column {
                Text("Frecuencia", color = Abior.textMuted, fontSize = 12.sp)
                Spacer(Modifier.height(4.dp))
                // The Box holds both the clickable field and the DropdownMenu, so the menu opens
                // anchored to the field.
                Box {
                    Surface(
                        modifier = Modifier.fillMaxWidth().clickable { showFrecPicker = true },
                        shape = RoundedCornerShape(8.dp),
                        color = Abior.bgSurface,
                    ) {
                        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                            // The weight lets the label take the free width, which pushes the
                            // arrow icon to the right edge.
                            Text(FRECUENCIA_LABELS[frecuencia] ?: frecuencia, color = Abior.textPrimary, fontSize = 14.sp, modifier = Modifier.weight(1f))
                            Icon(Icons.Outlined.KeyboardArrowDown, null, tint = Abior.textMuted)
                        }
                    }
                    DropdownMenu(expanded = showFrecPicker, onDismissRequest = { showFrecPicker = false }, containerColor = Abior.bgElevated) {
                        // The currently selected frequency is tinted with the accent color.
                        // Picking an item both sets the frequency and closes the menu.
                        FRECUENCIAS.forEach { f ->
                            DropdownMenuItem(
                                text = { Text(FRECUENCIA_LABELS[f] ?: f, color = if (f == frecuencia) Abior.accentPrimary else Abior.textPrimary) },
                                onClick = { frecuencia = f; showFrecPicker = false },
                            )
                        }
                    }
                }

                Spacer(Modifier.height(12.dp))
                Text("Cada", color = Abior.textMuted, fontSize = 12.sp)
                Spacer(Modifier.height(4.dp))
                // No input filter is applied here; the text is only converted to a number when
                // Crear is pressed.
                OutlinedTextField(
                    value = cada,
                    onValueChange = { cada = it },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(8.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Abior.textPrimary, unfocusedTextColor = Abior.textPrimary,
                        focusedBorderColor = Abior.accentPrimary, unfocusedBorderColor = Abior.bgSurface,
                    ),
                    singleLine = true,
                )

                Spacer(Modifier.height(12.dp))
                Text("Fecha inicio (AAAA-MM-DD)", color = Abior.textMuted, fontSize = 12.sp)
                Spacer(Modifier.height(4.dp))
                // The date is free text and its format is not checked. The label and placeholder
                // only suggest the expected shape.
                OutlinedTextField(
                    value = fechaInicio,
                    onValueChange = { fechaInicio = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("2026-07-01", color = Abior.textMuted) },
                    shape = RoundedCornerShape(8.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Abior.textPrimary, unfocusedTextColor = Abior.textPrimary,
                        focusedBorderColor = Abior.accentPrimary, unfocusedBorderColor = Abior.bgSurface,
                    ),
                    singleLine = true,
                )

                Spacer(Modifier.height(12.dp))
                Text("Fecha fin (opcional)", color = Abior.textMuted, fontSize = 12.sp)
                Spacer(Modifier.height(4.dp))
                // An empty value is passed on as an empty string, not null.
                OutlinedTextField(
                    value = fechaFin,
                    onValueChange = { fechaFin = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("2026-12-31", color = Abior.textMuted) },
                    shape = RoundedCornerShape(8.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Abior.textPrimary, unfocusedTextColor = Abior.textPrimary,
                        focusedBorderColor = Abior.accentPrimary, unfocusedBorderColor = Abior.bgSurface,
                    ),
                    singleLine = true,
                )
            }
        },
        confirmButton = {
            Button(
                onClick = { onCrear(frecuencia, cada.toIntOrNull() ?: 1, fechaInicio, fechaFin) },
                enabled = fechaInicio.isNotBlank(),
                colors = ButtonDefaults.buttonColors(containerColor = Abior.accentPrimary),
            ) {
                // Crear is enabled only when the start date is not blank. The interval text goes
                // through toIntOrNull with a fallback of 1, so empty or non-numeric text such as
                // "abc" becomes 1. A parseable value like "0" or "-2" is passed through unchanged.
                Text("Crear")
            }
        },
        dismissButton = { TextButton(onDismiss) { Text("Cancelar") } },
        containerColor = Abior.bgElevated,
    )
}
