/*
 * Shows a dialog for choosing how many minutes a grant lasts before it is revoked automatically.
 * The user picks from a fixed list of presets or types an amount with a unit. Four remembered
 * state values drive both what is drawn and the result: customMode switches between the preset
 * list and the custom editor, and computedMinutes reads whichever side is active when Aplicar is
 * pressed. Switching modes leaves the other side's state untouched, so going back to presets
 * restores the earlier radio choice. The result goes to onConfirm as minutes, with null standing
 * for the permanent preset.
 */
package art.abior.android.ui.credacs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

/**
 * Presets plus a custom amount for a revocation timer.
 * onConfirm receives minutes (Int) or null for permanent.
 */
@Composable
fun TTLPickerDialog(
    title: String = "Tiempo de acceso",
    description: String = "Cuanto tiempo durara este grant antes de revocarse automaticamente.",
    onDismiss: () -> Unit,
    onConfirm: (minutes: Int?) -> Unit,
) {
    // Starts at 60, so the "1 hora" row is checked when the dialog opens. Null is a valid
    // selection meaning the permanent option, so it cannot also mean that nothing is chosen.
    var selectedPreset by remember { mutableStateOf<Int?>(60) }
    var customMode by remember { mutableStateOf(false) }
    // Kept as text so the field can be empty; the input filter below holds it to at most six
    // digits.
    var customAmount by remember { mutableStateOf("") }
    var customUnit by remember { mutableStateOf("minutos") }

    // Converts the active choice into minutes. In custom mode an empty, non-numeric or zero amount
    // gives null. Otherwise the amount is scaled by its unit, so 3 horas gives 180 and 2 dias
    // gives 2880. With six digits the largest value is 999999 dias, or 1439998560 minutes, which
    // still fits in an Int.
    fun computedMinutes(): Int? = if (customMode) {
        val n = customAmount.toIntOrNull() ?: return null
        if (n <= 0) null else when (customUnit) {
            "minutos" -> n
            "horas" -> n * 60
            "dias" -> n * 60 * 24
            else -> n
        }
    } else {
        selectedPreset
    }

    // Each pair maps a minute count to its label. The values 5, 60, 1440 and 10080 are compared
    // with selectedPreset by equality, and the null entry is the permanent option.
    val presets = listOf(
        5 to "5 minutos (CVV-style)",
        60 to "1 hora",
        24 * 60 to "24 horas",
        7 * 24 * 60 to "7 dias",
        null to "Indefinido (permanente)",
    )

    // In custom mode the confirm button stays disabled until the amount parses to a positive
    // number. Empty text or an all-zero entry such as "000" counts as 0, so it cannot reach
    // onConfirm as a null that would read as permanent.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = { onConfirm(computedMinutes()) },
                enabled = !customMode || (customAmount.toIntOrNull() ?: 0) > 0,
            ) { Text("Aplicar") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } },
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(
                    description,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // Only one of the two editors is shown at a time; the flag is set by Otro… and
                // cleared by the back button.
                if (!customMode) {
                    presets.forEach { (mins, label) ->
                        Row(
                            Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            RadioButton(
                                selected = selectedPreset == mins,
                                onClick = { selectedPreset = mins },
                            )
                            Spacer(Modifier.width(8.dp))
                            Text(label, modifier = Modifier.weight(1f))
                        }
                    }
                    Spacer(Modifier.height(4.dp))
                    // Entering custom mode does not clear customAmount or customUnit, so a value
                    // typed earlier reappears.
                    TextButton(onClick = { customMode = true }) {
                        Text("Otro…")
                    }
                } else {
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        color = MaterialTheme.colorScheme.surfaceVariant,
                        shape = RoundedCornerShape(8.dp),
                    ) {
                        Column(
                            Modifier.padding(10.dp),
                            verticalArrangement = Arrangement.spacedBy(6.dp),
                        ) {
                            Text(
                                "Cantidad personalizada",
                                style = MaterialTheme.typography.bodyMedium,
                                fontWeight = FontWeight.SemiBold,
                            )
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // Every change drops non-digit characters, including minus signs
                                // and separators, so the field can never hold a negative or
                                // fractional value.
                                OutlinedTextField(
                                    value = customAmount,
                                    onValueChange = { v ->
                                        customAmount = v.filter { it.isDigit() }.take(6)
                                    },
                                    singleLine = true,
                                    label = { Text("Cantidad") },
                                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                                    modifier = Modifier.weight(1f),
                                )
                                Spacer(Modifier.width(8.dp))
                                Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                                    // These strings must match the branches in computedMinutes
                                    // exactly; a unit that matched none would fall to the else
                                    // branch and be treated as minutes.
                                    listOf("minutos", "horas", "dias").forEach { u ->
                                        Row(verticalAlignment = Alignment.CenterVertically) {
                                            RadioButton(
                                                selected = customUnit == u,
                                                onClick = { customUnit = u },
                                            )
                                            Text(u, style = MaterialTheme.typography.bodySmall)
                                        }
                                    }
                                }
                            }
                            // Going back keeps the typed amount but makes computedMinutes ignore
                            // it and return selectedPreset instead.
                            TextButton(onClick = { customMode = false }) { Text("← Volver a presets") }
                        }
                    }
                }
            }
        },
    )
}
