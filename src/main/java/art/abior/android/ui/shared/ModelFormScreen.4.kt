package art.abior.android.ui.shared

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.ui.theme.Abior

// Multi-select picker: label, a summary of the chosen labels that opens a dialog to change
// the choice, and optional help text.
@Composable
private fun MultiSelectPicker(
    label: String,
    helpText: String?,
    selectedValues: List<String>,
    options: List<Map<String, Any?>>,
    onChange: (List<String>) -> Unit,
) {
    val showDialog = remember { mutableStateOf(false) }
    // Labels follow the order of options, not the selection order. Selected values with no
    // matching option, or options with no string label, show nothing in the summary.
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
            Text(
                text = if (selectedLabels.isEmpty()) "Select..." else selectedLabels.joinToString(", "),
                style = MaterialTheme.typography.bodyMedium,
                color = if (selectedLabels.isEmpty()) Abior.textMuted else Abior.text,
                modifier = Modifier
                    .clickable { showDialog.value = true }
                    .padding(horizontal = 12.dp, vertical = 8.dp),
            )
        }
        // Help text that is null, empty or only whitespace produces no spacer and no text.
        helpText?.takeIf { it.isNotBlank() }?.let {
            Spacer(Modifier.height(2.dp))
            Text(it, color = Abior.textMuted, fontSize = 10.sp)
        }
    }

    if (showDialog.value) {
        AlertDialog(
            onDismissRequest = { showDialog.value = false },
            title = { Text(label) },
            text = {
                Column {
                    options.forEach { option ->
                        val value = option["value"] as? String ?: return@forEach
                        val optionLabel = option["label"] as? String ?: value
                        // checked reads the caller's selectedValues, so the dialog only reflects a
                        // toggle once the caller passes the updated list back in.
                        val checked = value in selectedValues
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // Unchecking removes every copy of the value, and checking
                                    // appends it at the end. The list passed to onChange therefore
                                    // keeps the caller's order plus newly checked values, not the
                                    // order of options.
                                    val updated = if (checked) selectedValues.filterNot { it == value }
                                    else selectedValues + value
                                    onChange(updated)
                                }
                        ) {
                            // A null onCheckedChange makes the checkbox display-only, so the whole
                            // row takes the tap. Without it, tapping the box itself would not
                            // toggle through the row's handler.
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
