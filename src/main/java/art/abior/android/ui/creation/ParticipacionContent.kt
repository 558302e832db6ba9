/*
 * Builds a scrollable form for entering a participation: an optional linked task, hours, money,
 * tokens and a free-text description. Every field value is hoisted, so the caller owns each string
 * and receives edits through the matching callback, and nothing here stores the form data. The
 * only local state is whether the picker is open; while it is, TareaPickerDialog searches tasks as
 * the user types and reports the tapped TareaDto, which ParticipacionContent turns into an id and
 * a display string for onTareaSelected. NumericField and fieldColors give the three numeric inputs
 * and the description a shared look, and NumericField also filters what can be typed.
 */
package art.abior.android.ui.creation

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Notes
import androidx.compose.material.icons.outlined.AttachMoney
import androidx.compose.material.icons.outlined.CheckCircleOutline
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.KeyboardArrowDown
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material.icons.outlined.Token
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import art.abior.android.data.model.TareaDto
import art.abior.android.ui.theme.Abior

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Shows each value it is given and passes edits straight to the caller, changed only by the
 * numeric filter. A null selectedTareaId and selectedTareaAlias mean no task is linked, and
 * onTareaSelected defaults to a no-op so callers that do not link tasks can leave it out.
 */
@Composable
fun ParticipacionContent(
    tiempo: String,
    onTiempoChange: (String) -> Unit,
    dinero: String,
    onDineroChange: (String) -> Unit,
    tokens: String,
    onTokensChange: (String) -> Unit,
    desc: String,
    onDescChange: (String) -> Unit,
    selectedTareaId: String? = null,
    selectedTareaAlias: String? = null,
    onTareaSelected: (id: String?, alias: String?) -> Unit = { _, _ -> }
) {
    // Kept local because no caller needs to know whether the picker is open. It survives
    // recomposition through remember but resets to closed if this composable leaves the
    // composition.
    var showTareaPicker by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // ── Tarea relacionada ─────────────────────────────────────────────
        FieldLabel(icon = Icons.Outlined.CheckCircleOutline, title = "Relacionar a Tarea")
        // The whole row is the button that opens the picker: a tap sets showTareaPicker, and the
        // dialog at the end of this function then appears.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { showTareaPicker = true },
            shape = RoundedCornerShape(12.dp),
            color = Abior.bgElevated
        ) {
            Row(
                modifier = Modifier.padding(14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Shows the caller's alias, or a placeholder in the placeholder color when there
                // is none. weight(1f) gives the text all the width left over after the trailing
                // icon.
                Text(
                    text = selectedTareaAlias ?: "Seleccionar tarea (opcional)",
                    modifier = Modifier.weight(1f),
                    color = if (selectedTareaAlias != null) Abior.textPrimary else Abior.textPlaceholder,
                    fontSize = 15.sp
                )
                // The trailing icon depends on the id, while the text depends on the alias, so the
                // two must stay in step. They do because onTareaSelected always sets both
                // together.
                if (selectedTareaId != null) {
                    // Clears the link by sending null for both the id and the alias.
                    Icon(
                        imageVector = Icons.Outlined.Close,
                        contentDescription = "Quitar",
                        modifier = Modifier
                            .size(18.dp)
                            .clickable { onTareaSelected(null, null) },
                        tint = Abior.textMuted
                    )
                } else {
                    Icon(
                        imageVector = Icons.Outlined.KeyboardArrowDown,
                        contentDescription = null,
                        tint = Abior.textMuted
                    )
                }
            }
        }

        // ── Campos numéricos + descripción ───────────────────────────────────
        FieldLabel(icon = Icons.Outlined.Schedule, title = "Tiempo (horas)")
        NumericField(value = tiempo, onChange = onTiempoChange, placeholder = "0.0")

        FieldLabel(icon = Icons.Outlined.AttachMoney, title = "Dinero")
        // The prefix is only shown as decoration, so the string passed to onDineroChange never
        // contains the dollar sign.
        NumericField(value = dinero, onChange = onDineroChange, placeholder = "0.00", prefix = "$")

        FieldLabel(icon = Icons.Outlined.Token, title = "Tokens")
        NumericField(value = tokens, onChange = onTokensChange, placeholder = "0")

        FieldLabel(icon = Icons.AutoMirrored.Outlined.Notes, title = "Descripcion")
        OutlinedTextField(
            value = desc,
            onValueChange = onDescChange,
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text("Detalles adicionales...", color = Abior.textPlaceholder) },
            minLines = 3,
            shape = RoundedCornerShape(12.dp),
            colors = fieldColors()
        )
    }

    // ── Dialog selector de tarea ──────────────────────────────────────────
    if (showTareaPicker) {
        // A selection is shown as the task alias joined to its quehacerAlias with " / ", so alias
        // "A" with quehacerAlias "B" becomes "A / B". Without a quehacerAlias, only the alias is
        // shown. Both selecting and dismissing close the dialog.
        TareaPickerDialog(
            onSelect = { tarea ->
                val display = if (tarea.quehacerAlias != null) "${tarea.alias} / ${tarea.quehacerAlias}" else tarea.alias
                onTareaSelected(tarea.id, display)
                showTareaPicker = false
            },
            onDismiss = { showTareaPicker = false }
        )
    }
}

/**
 * Searches tasks by the typed text and calls onSelect with the tapped TareaDto. It never hides
 * itself; closing is left to whoever owns onSelect and onDismiss.
 */
@Composable
private fun TareaPickerDialog(
    onSelect: (TareaDto) -> Unit,
    onDismiss: () -> Unit
) {
    // The state object is kept in its own variable because searchTareas takes the state itself.
    // The delegated query is what the text field and the effect key use.
    val queryState = remember { mutableStateOf("") }
    var query by queryState
    var tareas by remember { mutableStateOf<List<TareaDto>>(emptyList()) }
    // Starts as true so the spinner shows from the moment the dialog opens until the first search
    // finishes.
    var isLoading by remember { mutableStateOf(true) }

    // Keyed on query, so each change cancels the running block and starts a new one, which turns
    // the 300 ms delay into a debounce. Typing "abc" quickly runs only one search, after the last
    // letter. The first run uses the empty query and starts when the dialog opens.
    LaunchedEffect(query) {
        delay(300)
        isLoading = true
        try {
            // The call blocks, so it runs on the IO dispatcher.
            val resp = withContext(Dispatchers.IO) { searchTareas(queryState) }
            // A missing body or missing results give an empty list. A non-successful response or a
            // caught exception leaves the previous list in place. Either way, isLoading is cleared
            // afterwards.
            if (resp.isSuccessful) tareas = resp.body()?.results ?: emptyList()
        } catch (_: Exception) {}
        isLoading = false
    }

    // "Cerrar" is the only button and just dismisses; a task is chosen by tapping its row in the
    // list.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("Cerrar", color = Abior.textMuted) } },
        title = { Text("Seleccionar Tarea", color = Abior.textPrimary, fontWeight = FontWeight.SemiBold) },
        text = {
            Column {
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("Buscar...", color = Abior.textPlaceholder) },
                    leadingIcon = { Icon(Icons.Outlined.CheckCircleOutline, null, tint = Abior.textMuted) },
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor      = Abior.textPrimary,
                        unfocusedTextColor    = Abior.textPrimary,
                        focusedBorderColor    = Abior.accentPrimary,
                        unfocusedBorderColor  = Abior.borderInput,
                        cursorColor           = Abior.accentPrimary
                    )
                )
                Spacer(Modifier.height(12.dp))
                // While isLoading is true, the spinner replaces the list. "Sin resultados" appears
                // only when loading has finished and the list is empty.
                when {
                    isLoading -> Box(Modifier.fillMaxWidth().height(100.dp), Alignment.Center) {
                        CircularProgressIndicator(Modifier.size(24.dp), Abior.accentPrimary)
                    }
                    tareas.isEmpty() -> Text("Sin resultados", color = Abior.textMuted, fontSize = 14.sp, modifier = Modifier.padding(vertical = 16.dp))
                    else -> Column(Modifier.heightIn(max = 300.dp).verticalScroll(rememberScrollState())) {
                        // All rows are composed at once in a plain Column that is capped at 300 dp
                        // and scrolls past that. Each row calls onSelect with its own task and is
                        // followed by a divider, the last row included.
                        tareas.forEach { t ->
                            Row(
                                Modifier.fillMaxWidth()
                                    .clickable { onSelect(t) }
                                    .padding(horizontal = 4.dp, vertical = 10.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Icon(Icons.Outlined.CheckCircleOutline, null, Modifier.size(18.dp), tint = Abior.accentPrimary)
                                Spacer(Modifier.width(10.dp))
                                Column(Modifier.weight(1f)) {
                                    Text(t.alias, color = Abior.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                                    // The second line appears only for tasks that have a
                                    // quehacerAlias, matching the " / " display form built in
                                    // ParticipacionContent.
                                    if (t.quehacerAlias != null) Text(t.quehacerAlias, color = Abior.textMuted, fontSize = 12.sp)
                                }
                            }
                            HorizontalDivider(color = Abior.borderDefault)
                        }
                    }
                }
            }
        },
        containerColor = Abior.bgElevated
    )
}

// ── Etiqueta de campo ─────────────────────────────────────────────────────────

@Composable
private fun FieldLabel(icon: ImageVector, title: String) {
    // An accent-colored icon followed by the title in the muted color, placed above each input as
    // its label.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(20.dp), tint = Abior.accentPrimary)
        Spacer(Modifier.width(8.dp))
        Text(title, color = Abior.textMuted, fontSize = 13.sp)
    }
}

// ── Campo numérico ────────────────────────────────────────────────────────────

@Composable
private fun NumericField(
    value: String,
    onChange: (String) -> Unit,
    placeholder: String,
    prefix: String? = null
) {
    // Every edit is filtered before it reaches the caller, and only digits and '.' get through, so
    // pasting "1,250.5 h" yields "1250.5" and an empty input stays empty. The decimal keyboard is
    // only a hint to the input method, so pasted or hardware-keyboard text still depends on this
    // filter.
    OutlinedTextField(
        value = value,
        onValueChange = { input -> onChange(input.filter { it.isDigit() || it == '.' }) },
        modifier = Modifier.fillMaxWidth(),
        placeholder = { Text(placeholder, color = Abior.textPlaceholder) },
        prefix = if (prefix != null) ({ Text(prefix, color = Abior.textMuted) }) else null,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        singleLine = true,
        shape = RoundedCornerShape(12.dp),
        colors = fieldColors()
    )
}

// ── Colores del campo ─────────────────────────────────────────────────────────

@Composable
private fun fieldColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedTextColor = Abior.textPrimary,
    unfocusedTextColor = Abior.textPrimary,
    cursorColor = Abior.accentPrimary,
    focusedBorderColor = Abior.accentPrimary,
    unfocusedBorderColor = Abior.borderInput
)
