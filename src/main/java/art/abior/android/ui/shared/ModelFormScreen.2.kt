package art.abior.android.ui.shared

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.ui.theme.Abior

// Draws one form field, chosen by its "type" entry.
@Composable
private fun DynamicField(
    field: Map<String, Any?>,
    value: Any?,
    onChange: (Any?) -> Unit,
    options: List<Map<String, Any?>>,
    emprendimientoId: String? = null,
) {
    // A field without a string name cannot be keyed in the form values, so nothing is drawn for
    // it.
    val name = field["name"] as? String ?: return
    val label = field["label"] as? String ?: name
    // A missing type falls through to the plain single-line text field in the else branch.
    val type = field["type"] as? String ?: "char"
    val required = field["required"] as? Boolean ?: false
    val helpText = field["help_text"] as? String
    // Required fields get a trailing " *", e.g. "Nombre" becomes "Nombre *"; nothing here blocks
    // an empty value.
    val fieldLabel = if (required) "$label *" else label

    when (type) {
        "choice" -> {
            @Suppress("UNCHECKED_CAST")
            val choices = (field["choices"] as? List<Map<String, Any?>>) ?: emptyList()
            ChoicePicker(fieldLabel, value?.toString() ?: "", choices, onChange)
        }
        "fk" -> {
            // These three names skip the options list for choosing and open GafetePickerDialog,
            // storing the chosen gafete's usuario as the value; every other fk uses the plain list
            // below.
            if (name in setOf("revisor", "asignado_a", "asignado_por")) {
                // Custom picker for user-assignment fields
                var showPicker by remember(name) { mutableStateOf(false) }
                val labelField = (field["related_label_field"] as? String) ?: "display_label"
                val currentId = value?.toString() ?: ""
                // The label falls back through related_label_field, display_label, user_nombre and
                // alias, then to the raw id, so an id missing from options still shows something
                // instead of "Sin asignar".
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
                    if (currentId.isNotBlank()) {
                        Spacer(Modifier.height(4.dp))
                        // Clearing writes an empty string, not null; currentId treats both as
                        // blank, so the button hides either way.
                        TextButton(onClick = { onChange("") }) {
                            Text("✕ Quitar")
                        }
                    }
                    if (!helpText.isNullOrBlank()) {
                        Text(helpText, color = Abior.textMuted, fontSize = 10.sp)
                    }
                }

                if (showPicker) {
                    art.abior.android.ui.shared.GafetePickerDialog(
                        emprendimientoId = emprendimientoId,
                        onSelect = { gafete ->
                            onChange(gafete.usuario)
                            showPicker = false
                        },
                        onDismiss = { showPicker = false },
                    )
                }
            } else {
                // Standard FK picker
                val labelField = (field["related_label_field"] as? String) ?: "alias"
                val selectedValue = value?.toString() ?: ""
                // Options become value/label maps for ChoicePicker; an option with no string id
                // gets value "", and with neither label nor id it shows "—".
                val choices = options.map { opt ->
                    val optId = opt["id"] as? String ?: ""
                    val optLabel = when {
                        opt[labelField] is String -> opt[labelField] as String
                        else -> opt["id"] as? String ?: "—"
                    }
                    mapOf("value" to optId, "label" to optLabel)
                }
                ChoicePicker(fieldLabel, selectedValue, choices, onChange)
            }
        }
        "m2m" -> {
            val labelField = (field["related_label_field"] as? String) ?: "alias"
            // Anything that is not a List, including null, counts as nothing selected.
            val selected = (value as? List<*>) ?: emptyList<Any>()
            val selectedOptions = options.map { opt ->
                val optId = opt["id"] as? String ?: ""
                val optLabel = when {
                    opt[labelField] is String -> opt[labelField] as String
                    else -> opt["id"] as? String ?: "—"
                }
                mapOf("value" to optId, "label" to optLabel)
            }
            MultiSelectPicker(
                label = fieldLabel,
                help = helpText,
                selected = selected,
                options = selectedOptions,
                onToggle = { onChange(it) },
            )
        }
        "int", "float", "decimal" -> {
            // The raw text is stored as typed, not parsed; the decimal keyboard only limits what
            // is easy to enter, so the value can still be a partial number such as "3.".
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
            DatePickerField(
                label = fieldLabel,
                value = value?.toString() ?: "",
                onChange = onChange,
                help = helpText,
            )
        }
        "datetime" -> {
            DateTimePickerField(
                label = fieldLabel,
                value = value?.toString() ?: "",
                onChange = onChange,
                help = helpText,
            )
        }
        "bool" -> {
            // A non-Boolean value, e.g. the string "true", shows as off.
            val checked = (value as? Boolean) ?: false
            Row(verticalAlignment = Alignment.CenterVertically) {
                Switch(
                    checked = checked,
                    onCheckedChange = { onChange(it) },
                )
                Spacer(Modifier.width(8.dp))
                // Unlike the other branches, help_text is not shown for switches.
                Text(fieldLabel, color = Abior.textSecondary, fontSize = 13.sp)
            }
        }
        "image", "file" -> {
            // Image/file picker button
            val picker = rememberLauncherForActivityResult(
                contract = ActivityResultContracts.GetContent()
            ) { uri: Uri? -> onChange(uri) }
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(fieldLabel, color = Abior.textMuted, fontSize = 12.sp)
                Spacer(Modifier.height(4.dp))
                OutlinedButton(
                    onClick = { picker.launch("image/*") },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // Any non-null value counts as chosen, including a stored URL string from
                    // existing data.
                    Text(if (value != null) "✓ Imagen seleccionada" else "Seleccionar imagen")
                }
                if (!helpText.isNullOrBlank()) {
                    Text(helpText, color = Abior.textMuted, fontSize = 10.sp)
                }
            }
        }
        "text" -> {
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
