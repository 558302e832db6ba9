package art.abior.android.ui.shared

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.ui.theme.Abior

// The picker's composables: the field that shows the selected labels,
// the option list and the dialog buttons.
@Composable
private fun MultiSelectField(
    dialogOpen: MutableState<Boolean>,
    selectedLabels: List<String>,
    options: List<String>,
) {
    // The whole field is clickable, padding included, because clickable comes before padding in
    // the chain.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { setDialogOpen(dialogOpen, value = true) }
            .padding(12.dp),
    ) {
        // When nothing is selected, the field shows the option count instead, so it still has a
        // visible, tappable area.
        if (selectedLabels.isEmpty()) {
            Text(
                "Elegir (${options.size} opciones)",
                color = Abior.textMuted,
                fontSize = 13.sp,
            )
        } else {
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
    // Done only closes the dialog; choices have already been reported through onChange as each box
    // changed.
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
    // With no options, a message is shown in place of an empty list, so the dialog never opens
    // blank.
    if (options.isEmpty()) {
        Text("Sin opciones disponibles.", color = Abior.textMuted, fontSize = 13.sp)
    } else {
        // The height cap keeps a long option list from pushing the Done button out of the dialog;
        // items past about 400dp scroll.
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
