package art.abior.android.ui.shared

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

/**
 * Pick-from-catalog dropdown with no free-text options. The
 * configured option list is the only source of choices.
 */
@Composable
private fun ChoicePicker(
    label: String,
    selectedValue: String?,
    choices: List<Map<String, Any?>>,
    onChange: (String) -> Unit,
) {
    // Menu open state is local to this picker and starts closed on first composition.
    var expanded by remember { mutableStateOf(false) }
    val selectedLabel =
        choices.firstOrNull { it["value"] as? String == selectedValue }?.get("label") as? String ?: ""
    ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = it }) {
        OutlinedTextField(
            value = selectedLabel,
            onValueChange = {},
            readOnly = true,
            label = { Text(label) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded) },
            modifier = Modifier.fillMaxWidth().menuAnchor(MenuAnchorType.PrimaryNotEditable),
        )
        // The clear entry and each choice both collapse the menu after reporting, so every pick
        // closes it in one tap.
        ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // First entry clears the selection.
            DropdownMenuItem(text = { Text("") }, onClick = { onChange(""); expanded = false })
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
private fun apiBaseUrl(): String {
    // trimEnd removes every trailing slash, so callers can always append paths starting with "/"
    // without doubling it.
    return "https://app.example/api".trimEnd('/')
}

/** Accepts a bare list or an object holding a `results` list. */
@Suppress("UNCHECKED_CAST")
private fun extractListResults(body: Any?): List<Map<String, Any?>> = when (body) {
    is List<*> -> body.filterIsInstance<Map<String, Any?>>()
    is Map<*, *> -> body["results"] as? List<Map<String, Any?>> ?: emptyList()
    else -> emptyList()
}
