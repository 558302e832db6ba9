/*
 * Renders the form for creating a task and a dialog for picking its parent quehacer. TareaContent
 * holds no field values itself: description, prompt and the selected quehacer come from the caller
 * and go back out through callbacks, and the form shows whatever the caller passes in. The only
 * local state is whether the picker is open. QuehacerPickerDialog searches as the user types,
 * waiting briefly between keystrokes. It returns the tapped quehacer through onSelect, and
 * TareaContent then forwards its id and alias and closes the dialog.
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
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircleOutline
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.KeyboardArrowDown
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import art.abior.android.data.model.QuehacerDto
import art.abior.android.ui.theme.Abior

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

@Composable
fun TareaContent(
    desc: String, onDescChange: (String) -> Unit,
    prompt: String, onPromptChange: (String) -> Unit,
    selectedQuehacerId: String?,
    selectedQuehacerAlias: String?,
    onQuehacerSelected: (String?, String?) -> Unit
) {
    // Opening the picker only flips this flag. The dialog is composed while it is true, so its
    // search text and results start fresh on every opening.
    var showQuehacerPicker by remember { mutableStateOf(false) }

    Column(
        Modifier.fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Quehacer padre", color = Abior.textMuted, fontSize = 13.sp)
            Spacer(Modifier.width(4.dp))
            // The asterisk is only a visual mark. Nothing in this form stops the user leaving the
            // quehacer unselected.
            Text("*", color = Abior.accentDanger, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }

        Surface(
            modifier = Modifier.fillMaxWidth().clickable { showQuehacerPicker = true },
            shape = RoundedCornerShape(12.dp),
            color = Abior.bgElevated
        ) {
            Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                // The label reads from the alias, while the clear icon below checks the id. Both
                // are set together by the picker and cleared together by onQuehacerSelected(null,
                // null).
                Text(selectedQuehacerAlias ?: "Seleccionar quehacer...",
                    color = if (selectedQuehacerAlias != null) Abior.textPrimary else Abior.textPlaceholder, fontSize = 15.sp,
                    modifier = Modifier.weight(1f))
                if (selectedQuehacerId != null) {
                    // Tapping the small close icon runs its own handler and clears the selection
                    // through the caller, rather than opening the picker.
                    Icon(Icons.Outlined.Close, "Quitar", Modifier.size(18.dp).clickable { onQuehacerSelected(null, null) }, tint = Abior.textMuted)
                } else {
                    Icon(Icons.Outlined.KeyboardArrowDown, null, tint = Abior.textMuted)
                }
            }
        }

        Text("Descripcion", color = Abior.textMuted, fontSize = 13.sp)
        // The field is controlled: typed text appears only once the caller feeds the new value
        // back through desc.
        OutlinedTextField(desc, onDescChange, Modifier.fillMaxWidth().height(120.dp),
            placeholder = { Text("Describe la tarea...", color = Abior.textPlaceholder) },
            shape = RoundedCornerShape(12.dp), colors = tareaFieldColors())

        Text("Prompt / instrucciones (opcional)", color = Abior.textMuted, fontSize = 13.sp)
        OutlinedTextField(prompt, onPromptChange, Modifier.fillMaxWidth().height(80.dp),
            placeholder = { Text("Instrucciones adicionales...", color = Abior.textPlaceholder) },
            shape = RoundedCornerShape(12.dp), colors = tareaFieldColors())
    }

    // Selecting a quehacer and dismissing both reset the flag, so either path closes the dialog.
    if (showQuehacerPicker) {
        QuehacerPickerDialog(
            onSelect = { q ->
                onQuehacerSelected(q.id, q.alias)
                showQuehacerPicker = false
            },
            onDismiss = { showQuehacerPicker = false }
        )
    }
}

@Composable
private fun QuehacerPickerDialog(
    onSelect: (QuehacerDto) -> Unit,
    onDismiss: () -> Unit
) {
    var searchQuery by remember { mutableStateOf("") }
    var quehaceres by remember { mutableStateOf<List<QuehacerDto>>(emptyList()) }
    var isLoading by remember { mutableStateOf(true) }

    // The effect is keyed on searchQuery, so each keystroke cancels the running coroutine and
    // starts a new one. Because of that, the 300 ms delay debounces typing. If "a" then "ab" are
    // typed within 300 ms, only "ab" is fetched. The first launch with "" also waits 300 ms, and
    // the initial isLoading of true covers that wait with a spinner.
    LaunchedEffect(searchQuery) {
        // Debounce typing before querying
        delay(300)
        // This is set after the delay, so on later queries the previous results stay visible while
        // the user types, and the spinner appears only once a fetch starts.
        isLoading = true
        try {
            // The fetch runs on the IO dispatcher so it does not block the UI thread. The state
            // writes after it happen back on the effect's own context.
            val resp = withContext(Dispatchers.IO) { fetchQuehaceres(searchQuery) }
            // If the response is not successful or an exception is thrown, quehaceres keeps the
            // previous query's list. Either way isLoading is cleared afterwards.
            if (resp.isSuccessful) {
                // A missing body or missing results becomes an empty list, which the dialog shows
                // as "Sin resultados".
                quehaceres = resp.body()?.results ?: emptyList()
            }
        } catch (_: Exception) {}
        isLoading = false
    }

    // There is no confirm action. A choice is made only by tapping a row, and both outside
    // dismissal and the Cancelar button call onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = Abior.bgElevated,
        title = { Text("Buscar Quehacer", color = Abior.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold) },
        text = {
            Column {
                OutlinedTextField(
                    value = searchQuery,
                    onValueChange = { searchQuery = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("Buscar...", color = Abior.textPlaceholder) },
                    leadingIcon = { Icon(Icons.Outlined.Search, null, tint = Abior.textMuted) },
                    shape = RoundedCornerShape(12.dp),
                    colors = tareaFieldColors(),
                    singleLine = true
                )
                Spacer(Modifier.height(12.dp))
                // There are three display states: the spinner while loading, an empty message when
                // a finished query found nothing, and otherwise the list.
                if (isLoading) {
                    Box(Modifier.fillMaxWidth().height(100.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(modifier = Modifier.size(24.dp), color = Abior.accentPrimary)
                    }
                } else if (quehaceres.isEmpty()) {
                    Text("Sin resultados", color = Abior.textMuted, fontSize = 14.sp, modifier = Modifier.padding(vertical = 16.dp))
                } else {
                    // The list caps itself at 300 dp and scrolls on its own, so long results do
                    // not stretch the dialog.
                    Column(Modifier.heightIn(max = 300.dp).verticalScroll(rememberScrollState())) {
                        // Each row passes its whole QuehacerDto to onSelect, and only the alias is
                        // shown.
                        quehaceres.forEach { q ->
                            Row(Modifier.fillMaxWidth().clickable { onSelect(q) }.padding(horizontal = 4.dp, vertical = 10.dp),
                                verticalAlignment = Alignment.CenterVertically) {
                                Icon(Icons.Outlined.CheckCircleOutline, null, Modifier.size(18.dp), tint = Abior.accentPrimary)
                                Spacer(Modifier.width(10.dp))
                                Column(Modifier.weight(1f)) {
                                    Text(q.alias, color = Abior.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                                }
                            }
                            HorizontalDivider(color = Abior.borderDefault)
                        }
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = onDismiss) { Text("Cancelar", color = Abior.textMuted) }
        }
    )
}

/**
 * All three text fields use this colour set, so a change here restyles the form fields and the
 * dialog's search box together.
 */
@Composable
private fun tareaFieldColors(): TextFieldColors =
    OutlinedTextFieldDefaults.colors(
        focusedTextColor = Abior.textPrimary,
        unfocusedTextColor = Abior.textPrimary,
        cursorColor = Abior.accentPrimary,
        focusedBorderColor = Abior.accentPrimary,
        unfocusedBorderColor = Abior.borderInput
    )
