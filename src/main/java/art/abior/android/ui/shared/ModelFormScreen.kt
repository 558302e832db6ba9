/*
 * Renders form fields from schema maps that carry name, label, type, required, help_text, choices
 * and related_label_field entries, and picks a widget for each field from its type entry. The
 * caller owns the form state: AdvancedFields reads each value from a shared map, and every widget
 * reports edits through an onChange callback, which merges the new value into that map.
 * Foreign-key options arrive keyed by field name as maps holding an "id" plus label keys, and they
 * are turned into value/label pairs for ChoicePicker's dropdown or MultiSelectPicker's checkbox
 * dialog. Small helpers at the end build the API base address and unwrap list responses.
 */
package art.abior.android.ui.shared

import art.abior.android.BuildConfig
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.ui.theme.Abior
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.TextButton
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.KeyboardType
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material.icons.outlined.Image
import art.abior.android.data.model.GafeteDto
import androidx.compose.foundation.clickable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MenuAnchorType

// Header of the collapsible "Avanzadas" section; the chevron turns with the expand state.
@Composable
private fun AdvancedHeader(
    advancedExpanded: MutableState<Boolean>,
    chevronRotation: State<Float>,
) {
    // Full-width row; the title's weight of 1f takes the spare width, which pushes the chevron to
    // the far end.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            "Avanzadas",
            color = Abior.textPrimary,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.weight(1f)
        )
        // The accessibility text flips between hide and show with the expand state, and the angle
        // comes from chevronRotationValue applied to the animated rotation state.
        Icon(
            Icons.Filled.ExpandMore,
            contentDescription = if (advancedExpandedOf(advancedExpanded)) "Ocultar" else "Mostrar",
            tint = Abior.textMuted,
            modifier = Modifier.rotate(chevronRotationValue(chevronRotation))
        )
    }
}

/**
 * Draws each advanced field as a DynamicField, reading its value from the shared form map and its
 * options from fkOptions by field name. Every map must hold a String "name", because the hard cast
 * throws otherwise.
 */
@Composable
private fun AnimatedVisibilityScope.AdvancedFields(
    advancedFields: List<Map<String, Any?>>,
    emprendimientoIdForGafete: String,
    form: MutableState<Map<String, Any?>>,
    fkOptions: MutableState<Map<String, List<Map<String, Any>>>>,
) {
    Column(
        modifier = Modifier.padding(top = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Fields appear in list order, and a 12dp spacer follows each one, including the last.
        advancedFields.forEach { field ->
            val name = field["name"] as String
            // Callback is kept per field name so it stays stable across recompositions.
            val onChange: (Any?) -> Unit = remember(name) {
                { v -> setForm(form, formOf(form) + (name to v)) }
            }
            // A name missing from the form gives a null value, and a name missing from fkOptions
            // gives an empty option list. The gafete id is passed to every field, but only the
            // user-assignment FK branch uses it.
            DynamicField(
                field = field,
                value = formOf(form)[name],
                onChange = onChange,
                options = fkOptionsOf(fkOptions)[name] ?: emptyList(),
                emprendimientoId = emprendimientoIdForGafete,
            )
            Spacer(Modifier.height(12.dp))
        }
    }
}

/**
 * The submitting flag wins over the edit or create choice, so a non-null targetId with submitting
 * true still shows "Guardando…". A non-null targetId otherwise means an update.
 */
@Composable
private fun RowScope.SubmitLabel(targetId: String?, submitting: MutableState<Boolean>) {
    Text(
        text = when {
            submittingOf(submitting) -> "Guardando…"
            targetId != null -> "Actualizar"
            else -> "Crear"
        }
    )
}

// Draws one form field, chosen by its "type" entry.
@Composable
internal fun DynamicField(
    field: Map<String, Any?>,
    value: Any?,
    onChange: (Any?) -> Unit,
    options: List<Map<String, Any?>>,
    emprendimientoId: String? = null,
) {
    // A field without a String name draws nothing at all.
    val name = field["name"] as? String ?: return
    val label = field["label"] as? String ?: name
    // A missing type defaults to "char", which falls through to the single-line text field in the
    // else branch.
    val type = field["type"] as? String ?: "char"
    val required = field["required"] as? Boolean ?: false
    val helpText = field["help_text"] as? String
    // Required fields get an asterisk; for example, label "Título" with required true shows
    // "Título *".
    val fieldLabel = if (required) "$label *" else label

    when (type) {
        "choice" -> {
            // Choices are expected as maps with "value" and "label"; anything that is not a list
            // leaves only the blank clearing entry in the dropdown.
            @Suppress("UNCHECKED_CAST")
            val choices = (field["choices"] as? List<Map<String, Any?>>) ?: emptyList()
            // A null value becomes "", which ChoicePicker shows as no selection.
            ChoicePicker(fieldLabel, value?.toString() ?: "", choices, onChange)
        }
        "fk" -> {
            // Only these three field names get the badge picker dialog; every other fk field uses
            // the dropdown below.
            if (name in setOf("revisor", "asignado_a", "asignado_por")) {
                // Custom picker for user-assignment fields
                var showPicker by remember(name) { mutableStateOf(false) }
                // Here the default label key is display_label, while the standard FK branch
                // defaults to alias.
                val labelField = (field["related_label_field"] as? String) ?: "display_label"
                val currentId = value?.toString() ?: ""
                // Finds the option whose id matches and tries labelField, display_label,
                // user_nombre and then alias. If no option matches, or none of those keys holds a
                // String, the raw id is shown, and an empty id shows "Sin asignar".
                val currentLabel = if (currentId.isNotBlank()) {
                    (options.firstOrNull { it["id"] as? String == currentId }?.let { it[labelField] as? String ?:
                        (it["display_label"] as? String) ?: (it["user_nombre"] as? String) ?:
                        (it["alias"] as? String) } ?: currentId)
                } else "Sin asignar"

                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Text(fieldLabel, color = Abior.textMuted, fontSize = 12.sp)
                    Spacer(Modifier.height(4.dp))
                    OutlinedButton(
                        onClick = { showPicker = true },
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text(currentLabel)
                    }
                    // The clear button appears only while a value is set, and clearing stores an
                    // empty string, not null.
                    if (currentId.isNotBlank()) {
                        Spacer(Modifier.height(4.dp))
                        TextButton(onClick = { onChange("") }) {
                            Text("✕ Quitar")
                        }
                    }
                    if (!helpText.isNullOrBlank()) {
                        Text(helpText, color = Abior.textMuted, fontSize = 10.sp)
                    }
                }

                // The dialog stays open while showPicker is true; showPicker is remembered per
                // field name. Selecting stores the chosen GafeteDto's user value, not its id, and
                // both select and dismiss close the dialog.
                if (showPicker) {
                    art.abior.android.ui.shared.GafetePickerDialog(
                        emprendimientoId = emprendimientoId,
                        onSelect = { gafete ->
                            onChange(gafete.user)
                            showPicker = false
                        },
                        onDismiss = { showPicker = false },
                    )
                }
            } else {
                // Standard FK picker
                val labelField = (field["related_label_field"] as? String) ?: "alias"
                // Each option becomes a value/label pair. A missing id gives value "", and the
                // label falls back to the id and then to "—". For example, {id "7", alias "Norte"}
                // gives value "7" and label "Norte", while {id "8"} gives label "8".
                val selectedValue = value?.toString() ?: ""
                val choices = options.map { opt ->
                    val optId = opt["id"] as? String ?: ""
                    val optLabel = when {
                        opt[labelField] is String -> opt[labelField] as String
                        else -> opt["id"] as? String ?: "—"
                    }
                    mapOf("value" to optId, "label" to optLabel)
                }
                // ChoicePicker reports a String, so the stored value is the option id as text, or
                // "" when cleared.
                ChoicePicker(fieldLabel, selectedValue, choices, onChange)
            }
        }
        "m2m" -> {
            val labelField = (field["related_label_field"] as? String) ?: "alias"
            // A value that is not a list counts as nothing selected; stored items are compared as
            // strings.
            val selected = (value as? List<*>) ?: emptyList<Any>()
            val selectedOptions = options.map { opt ->
                val optId = opt["id"] as? String ?: ""
                val optLabel = when {
                    opt[labelField] is String -> opt[labelField] as String
                    else -> opt["id"] as? String ?: "—"
                }
                mapOf("value" to optId, "label" to optLabel)
            }
            // The picker reports a List of String, so after any edit the form value becomes a list
            // of id strings, whatever element type it held before.
            MultiSelectPicker(
                label = fieldLabel,
                helpText = helpText,
                selectedValues = selected.map { it.toString() },
                options = selectedOptions,
                onChange = { onChange(it) },
            )
        }
        "int", "float", "decimal" -> {
            // The typed text is forwarded without parsing, so the form holds a String for number
            // fields until the caller converts it.
            OutlinedTextField(
                value = value?.toString() ?: "",
                onValueChange = onChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text(fieldLabel) },
                supportingText = if (helpText != null) {{ Text(helpText) }} else null,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            )
        }
        "date" -> {
            // The date is passed in and out as a string; null shows as empty.
            DatePickerField(
                label = fieldLabel,
                value = value?.toString() ?: "",
                onChange = onChange,
                helpText = helpText,
            )
        }
        "datetime" -> {
            DateTimePickerField(
                label = fieldLabel,
                value = value?.toString() ?: "",
                onChange = onChange,
                helpText = helpText,
            )
        }
        "bool" -> {
            // Any non-Boolean value, such as the string "true", shows the switch as off.
            val checked = (value as? Boolean) ?: false
            Row(verticalAlignment = Alignment.CenterVertically) {
                Switch(
                    checked = checked,
                    onCheckedChange = { onChange(it) },
                )
                Spacer(Modifier.width(8.dp))
                Text(fieldLabel, color = Abior.textSecondary, fontSize = 13.sp)
            }
        }
        "image", "file" -> {
            // Image/file picker button
            val picker = rememberLauncherForActivityResult(
                contract = ActivityResultContracts.GetContent()
            ) { uri: Uri? -> onImagePicked(onChange, uri) }
            // Label, picker button and optional help text are stacked vertically.
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(fieldLabel, color = Abior.textMuted, fontSize = 12.sp)
                Spacer(Modifier.height(4.dp))
                // The MIME filter depends on the type: "file" accepts any content, and "image"
                // accepts images only.
                OutlinedButton(
                    onClick = { picker.launch(if (type == "file") "*/*" else "image/*") },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // Any non-null value counts as selected, including values that are not a Uri.
                    Text(if (value != null) "✓ Imagen seleccionada" else "Seleccionar imagen")
                }
                if (!helpText.isNullOrBlank()) {
                    Text(helpText, color = Abior.textMuted, fontSize = 10.sp)
                }
            }
        }
        "text" -> {
            // Long text gets a field at least three lines tall; otherwise it matches the default
            // text field.
            OutlinedTextField(
                value = value?.toString() ?: "",
                onValueChange = onChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text(fieldLabel) },
                supportingText = if (helpText != null) {{ Text(helpText) }} else null,
                minLines = 3,
            )
        }
        else -> {
            // Used for "char" and for any type not matched above.
            OutlinedTextField(
                value = value?.toString() ?: "",
                onValueChange = onChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text(fieldLabel) },
                supportingText = if (helpText != null) {{ Text(helpText) }} else null,
            )
        }
    }
}

// Dynamic field helpers of the model form screen: the small callbacks and composable
// lambdas that toggle the picker, forward changes, and render labels, captions and
// the image picker button.

private fun isPickerShown(showPicker: MutableState<Boolean>): Boolean {
    // These helpers read and write the MutableState directly, so composables reading showPicker
    // recompose when it changes.
    return showPicker.value
}

private fun setPickerShown(showPicker: MutableState<Boolean>, shown: Boolean) {
    showPicker.value = shown
}

/**
 * Opens the gafete picker by setting the shared flag to true.
 */
fun openGafetePicker(showPicker: MutableState<Boolean>) {
    setPickerShown(showPicker, true)
}

@Composable
fun RowScope.gafetePickerButtonContent(currentLabel: String) {
    Text(
        text = currentLabel,
        color = Abior.textSecondary
    )
}

/**
 * Sends null, whereas DynamicField's inline clear button sends an empty string.
 */
fun clearGafete(onChange: (Any?) -> Unit) {
    onChange(null)
}

fun selectGafete(
    onChange: (Any?) -> Unit,
    showPicker: MutableState<Boolean>,
    g: GafeteDto
) {
    // Stores the gafete's id first and then closes the picker, so the value is set before the
    // dialog goes away.
    onChange(g.id)
    setPickerShown(showPicker, false)
}

fun dismissGafetePicker(showPicker: MutableState<Boolean>) {
    setPickerShown(showPicker, false)
}

/**
 * Forwards the whole new list unchanged as the field value.
 */
fun onListChanged(onChange: (Any?) -> Unit, newList: List<*>) {
    onChange(newList)
}

/**
 * Forwards the switch's new checked state as the field value.
 */
fun onCheckedChanged(onChange: (Any?) -> Unit, value: Boolean) {
    onChange(value)
}

/**
 * Plain label text with default styling; the matching hint functions use 10sp, the same size as
 * help text elsewhere.
 */
@Composable
fun firstFieldLabel(labelText: String) {
    Text(text = labelText)
}

@Composable
fun firstFieldHint(text: String) {
    Text(
        text = text,
        fontSize = 10.sp
    )
}

@Composable
fun secondFieldLabel(labelText: String) {
    Text(text = labelText)
}

@Composable
fun secondFieldHint(text: String) {
    Text(
        text = text,
        fontSize = 10.sp
    )
}

// Only a picked image is forwarded; a cancelled pick leaves the value unchanged.
fun onImagePicked(onChange: (Any?) -> Unit, uri: Uri?) {
    // A null Uri is what the GetContent contract returns when the user backs out.
    if (uri != null) {
        onChange(uri)
    }
}

/**
 * Always filters to images, unlike DynamicField's button, which widens to any type for "file".
 */
fun pickImage(picker: ManagedActivityResultLauncher<String, *>) {
    picker.launch("image/*")
}

@Composable
fun RowScope.imagePickerButtonContent(value: Any?) {
    // The icon is decorative, so it has no content description.
    Icon(
        Icons.Outlined.Image,
        null,
        tint = Abior.accentPrimary
    )
    val modifier = Modifier
    Spacer(modifier.width(8.dp))
    // The caption says an image is chosen only when the value is a Uri; other non-null values
    // still show the prompt.
    Text(
        text = if (value is Uri) "Imagen seleccionada" else "Elegir imagen",
        color = Abior.textSecondary
    )
}

@Composable
fun thirdFieldLabel(labelText: String) {
    Text(text = labelText)
}

@Composable
fun thirdFieldHint(text: String) {
    Text(
        text = text,
        fontSize = 10.sp
    )
}

// Multi-select picker: label, a summary of the chosen labels that opens a dialog to change
// the choice, and optional help text.
@Composable
internal fun MultiSelectPicker(
    label: String,
    helpText: String?,
    selectedValues: List<String>,
    options: List<Map<String, Any?>>,
    onChange: (List<String>) -> Unit,
) {
    // Whether the dialog is open is local to this picker instance; the selection itself lives with
    // the caller.
    val showDialog = remember { mutableStateOf(false) }
    // The summary follows option order, not selection order, and a selected value with no matching
    // option is left out. For example, options a→"A", b→"B" with selected ["b","z"] show "B".
    val selectedLabels = options
        .filter { it["value"] as? String in selectedValues }
        .mapNotNull { it["label"] as? String }

    Column {
        Text(label, color = Abior.textMuted, fontSize = 12.sp)
        Spacer(Modifier.height(4.dp))
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            color = Abior.bgSurface,
        ) {
            // With nothing selected a muted placeholder shows; tapping the text opens the dialog.
            Text(
                text = if (selectedLabels.isEmpty()) "Select..." else selectedLabels.joinToString(", "),
                style = MaterialTheme.typography.bodyMedium,
                color = if (selectedLabels.isEmpty()) Abior.textMuted else Abior.textPrimary,
                modifier = Modifier
                    .clickable { showDialog.value = true }
                    .padding(horizontal = 12.dp, vertical = 8.dp),
            )
        }
        // Help text shows only when it is not blank.
        helpText?.takeIf { it.isNotBlank() }?.let {
            Spacer(Modifier.height(2.dp))
            Text(it, color = Abior.textMuted, fontSize = 10.sp)
        }
    }

    // Each tap sends the updated list at once; "Done" and dismissing only close the dialog, so
    // there is nothing to cancel or revert.
    if (showDialog.value) {
        AlertDialog(
            onDismissRequest = { showDialog.value = false },
            title = { Text(label) },
            text = {
                Column {
                    options.forEach { option ->
                        val value = option["value"] as? String ?: return@forEach
                        val optionLabel = option["label"] as? String ?: value
                        val checked = value in selectedValues
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // Unchecking removes every equal entry, and checking appends.
                                    // For example, ["1"] tapped on "2" gives ["1","2"], and
                                    // tapping "1" then gives ["2"].
                                    val updated = if (checked) selectedValues.filterNot { it == value }
                                    else selectedValues + value
                                    onChange(updated)
                                }
                        ) {
                            // The checkbox has no handler of its own, so tapping the row is the
                            // only way to toggle it.
                            Checkbox(checked = checked, onCheckedChange = null)
                            Text(optionLabel, modifier = Modifier.padding(start = 8.dp))
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = { showDialog.value = false }) {
                    Text("Done")
                }
            },
            containerColor = Abior.bgElevated,
        )
    }
}

// The picker's composables: the field that shows the selected labels,
// the option list and the dialog buttons.
@Composable
private fun MultiSelectField(
    dialogOpen: MutableState<Boolean>,
    selectedLabels: List<String>,
    options: List<String>,
) {
    // Tapping anywhere in the padded column opens the dialog. With nothing selected it shows the
    // option count, so three options read "Elegir (3 opciones)".
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { setDialogOpen(dialogOpen, value = true) }
            .padding(12.dp),
    ) {
        if (selectedLabels.isEmpty()) {
            Text(
                "Elegir (${options.size} opciones)",
                color = Abior.textMuted,
                fontSize = 13.sp,
            )
        } else {
            // Selected labels show as tinted chips that wrap onto new lines as needed.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                selectedLabels.forEach { label ->
                    Surface(
                        shape = RoundedCornerShape(12.dp),
                        color = Abior.accentPrimary.copy(alpha = 0.15f),
                    ) {
                        Text(
                            label,
                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                            color = Abior.textPrimary,
                            fontSize = 11.sp,
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun DoneButton(
    dialogOpen: MutableState<Boolean>
) {
    // Done only closes the dialog and reports nothing, since changes were already sent.
    TextButton(onClick = { closePickerDialog(dialogOpen) }) { DoneButtonLabel() }
}

private fun closePickerDialog(dialogOpen: MutableState<Boolean>) {
    setDialogOpen(dialogOpen, value = false)
}

@Composable
private fun PickerLabel(label: String) {
    Text(label, color = Abior.textPrimary, fontWeight = FontWeight.Bold)
}

@Composable
private fun OptionsList(
    options: List<String>,
    selectedValues: List<String>,
    onChange: (List<String>) -> Unit,
) {
    // An empty option list shows a notice instead of an empty scroll area.
    if (options.isEmpty()) {
        Text("Sin opciones disponibles.", color = Abior.textMuted, fontSize = 13.sp)
    } else {
        // The list scrolls once it passes 400dp. Checking appends the option, and unchecking
        // removes its first occurrence.
        LazyColumn(modifier = Modifier.heightIn(max = 400.dp)) {
            items(options) { option ->
                OptionCheckbox(
                    checked = option in selectedValues,
                    label = option,
                    onCheckedChange = { checked ->
                        val next = if (checked) selectedValues + option else selectedValues - option
                        onChange(next)
                    },
                )
            }
        }
    }
}

private fun setDialogOpen(dialogOpen: MutableState<Boolean>, value: Boolean) {
    dialogOpen.value = value
}

@Composable
private fun DoneButtonLabel() {
    Text("Listo")
}

@Composable
private fun OptionCheckbox(checked: Boolean, label: String, onCheckedChange: (Boolean) -> Unit) {
    // The row and the checkbox both report the negated state, so tapping either one toggles the
    // same way.
    Row(
        modifier = Modifier.fillMaxWidth().clickable { onCheckedChange(!checked) },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Checkbox(checked = checked, onCheckedChange = onCheckedChange)
        Text(label, color = Abior.textPrimary, fontSize = 13.sp)
    }
}

/**
 * Pick-from-catalog dropdown with no free-text options. The
 * configured option list is the only source of choices.
 */
@Composable
internal fun ChoicePicker(
    label: String,
    selectedValue: String?,
    choices: List<Map<String, Any?>>,
    onChange: (String) -> Unit,
) {
    // Whether the menu is open is local state, reset when the picker leaves composition.
    var expanded by remember { mutableStateOf(false) }
    // Looks up the label of the choice whose value matches; no match, null included, shows an
    // empty field.
    val selectedLabel =
        choices.firstOrNull { it["value"] as? String == selectedValue }?.get("label") as? String ?: ""
    ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = it }) {
        // The field is read-only and anchored as not editable, so the menu is the only way to
        // change the value.
        OutlinedTextField(
            value = selectedLabel,
            onValueChange = {},
            readOnly = true,
            label = { Text(label) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded) },
            modifier = Modifier.fillMaxWidth().menuAnchor(MenuAnchorType.PrimaryNotEditable),
        )
        // Dismissing closes the menu without calling onChange.
        ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // First entry clears the selection.
            DropdownMenuItem(text = { Text("") }, onClick = { onChange(""); expanded = false })
            // Each entry sends its value, or "" when the value is missing, and then closes the
            // menu.
            choices.forEach { c ->
                DropdownMenuItem(
                    text = { Text(c["label"] as? String ?: "") },
                    onClick = { onChange(c["value"] as? String ?: ""); expanded = false },
                )
            }
        }
    }
}

/**
 * Base URL of the API, without a trailing slash.
 */
internal fun apiBaseUrl(): String {
    // The result is the build-time API_BASE_URL with "/api" appended.
    return "${BuildConfig.API_BASE_URL}/api".trimEnd('/')
}

/** Accepts a bare list or an object holding a `results` list. */
@Suppress("UNCHECKED_CAST")
internal fun extractListResults(body: Any?): List<Map<String, Any>> = when (body) {
    is List<*> -> body.filterIsInstance<Map<String, Any>>()
    is Map<*, *> -> body["results"] as? List<Map<String, Any>> ?: emptyList()
    else -> emptyList()
}
